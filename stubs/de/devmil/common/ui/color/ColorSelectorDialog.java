// Stand-in for the outside colour picker library de.devmil.common.ui.color, which no package
// registry serves. Only what the app calls: a dialog with a few colour swatches and an OK button.
package de.devmil.common.ui.color;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ColorSelectorDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int[] SWATCH_COLORS = {
		0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFF00C000,
		0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF
	};

	private OnColorChangedListener listener;
	private int selectedColor;
	private View preview;

	public ColorSelectorDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.selectedColor = initialColor;

		setTitle("Pick a Color");

		int swatchSize = (int) (32 * context.getResources().getDisplayMetrics().density + 0.5f);

		// Shows the selected color, starting with the initial one.
		preview = new View(context);
		preview.setBackgroundColor(selectedColor);

		LinearLayout swatches = new LinearLayout(context);
		swatches.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < SWATCH_COLORS.length; i++) {
			final int color = SWATCH_COLORS[i];
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectedColor = color;
					preview.setBackgroundColor(color);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize, swatchSize);
			params.setMargins(2, 2, 2, 2);
			swatches.addView(swatch, params);
		}

		Button buttonOk = new Button(context);
		buttonOk.setText("OK");
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ColorSelectorDialog.this.listener.colorChanged(selectedColor);
				dismiss();
			}
		});

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, swatchSize));
		root.addView(swatches);
		root.addView(buttonOk, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}
}
