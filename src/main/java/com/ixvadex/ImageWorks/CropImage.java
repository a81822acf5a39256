/*
 * Lets the user accept or cancel a centred crop of one image and returns the result to the caller.
 * onCreate reads the size and aspect extras, loads the bitmap, works out cropRect once and builds
 * the whole view tree in code. CropView and onSaveClicked then both read the shared bitmap and
 * cropRect fields, which stay fixed for the life of the screen. When no image can be loaded, the
 * screen ends with RESULT_CANCELED before any view is built, so later code may assume both fields
 * are set.
 */
package com.ixvadex.ImageWorks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.InputStream;

/**
 * Crops an image to a centred rectangle at the aspect ratio aspectX:aspectY.
 * The image comes from the intent data Uri or the "data" bitmap extra. Save returns the crop,
 * scaled to outputX x outputY, under "data" with RESULT_OK; Cancel returns RESULT_CANCELED.
 */
public class CropImage extends MonitoredActivity {

	/**
	 * Source image, set only in onCreate; if it stays null the activity finishes before anything
	 * else reads it.
	 */
	private Bitmap bitmap;
	/**
	 * Crop in bitmap pixel coordinates, built so that it always lies inside the bitmap's bounds.
	 */
	private Rect cropRect;
	/**
	 * Target size of the returned bitmap. Scaling happens only when both values are positive, so 0
	 * keeps the crop's own pixel size.
	 */
	private int outputX;
	private int outputY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Zero means no ratio was requested, which leaves the crop equal to the whole image.
		int aspectX = 0;
		int aspectY = 0;
		if (extras != null) {
			// Bundle.getInt returns 0 for a missing key, so absent extras fall into the no-scaling
			// and no-ratio cases.
			outputX = extras.getInt("outputX");
			outputY = extras.getInt("outputY");
			aspectX = extras.getInt("aspectX");
			aspectY = extras.getInt("aspectY");
		}

		Uri uri = intent.getData();
		// The Uri takes precedence; the "data" extra is read only when there is no Uri.
		if (uri != null) {
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				// A failed open leaves bitmap null, and decodeStream returns null for undecodable
				// data; the check below turns either case into a cancel.
				e.printStackTrace();
			}
		} else if (extras != null) {
			bitmap = (Bitmap) extras.getParcelable("data");
		}

		// Returning before the layout is built means CropView and onSaveClicked are never created
		// or reached with a null bitmap.
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// The largest centred rectangle at the requested aspect ratio.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = width;
		int cropHeight = height;
		if (aspectX > 0 && aspectY > 0) {
			// Compares width/height with aspectX/aspectY by cross-multiplying in long, which
			// avoids integer division and overflow. For example, 400x300 at 1:1 gives 400 > 300,
			// so the image is too wide and the width shrinks to 300*1/1 = 300, giving a 300x300
			// crop.
			if ((long) width * aspectY > (long) height * aspectX) {
				// Math.max keeps at least one pixel when a very thin image and an extreme ratio
				// would otherwise round the side down to zero.
				cropWidth = Math.max(1, (int) ((long) height * aspectX / aspectY));
			} else {
				cropHeight = Math.max(1, (int) ((long) width * aspectY / aspectX));
			}
		}
		// Centring the crop: with the 400x300 example, left = (400-300)/2 = 50 and top = 0, which
		// gives Rect(50, 0, 350, 300).
		int left = (width - cropWidth) / 2;
		int top = (height - cropHeight) / 2;
		cropRect = new Rect(left, top, left + cropWidth, top + cropHeight);

		Button buttonSave = new Button(this);
		buttonSave.setText("Save");
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSaveClicked();
			}
		});

		Button buttonCancel = new Button(this);
		buttonCancel.setText("Cancel");
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// A width of zero with weight 1 makes the two buttons share the row equally.
		buttons.addView(buttonCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(buttonSave, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// A height of zero with weight 1 gives the crop view all the height that the button row
		// leaves over.
		root.addView(new CropView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/**
	 * Returns the cropped bitmap under "data" and finishes. Also what the Save button does.
	 */
	public void onSaveClicked() {
		// cropRect lies within the bitmap by construction, and createBitmap requires that.
		Bitmap cropped = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
		// Both output sizes must be positive, or the crop is returned at its own pixel size. The
		// scaled size does not have to keep the crop's ratio.
		if (outputX > 0 && outputY > 0) {
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}

		Intent result = new Intent();
		result.putExtra("data", cropped);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Shows the whole image fitted into the view, with the part outside the crop dimmed.
	 */
	private class CropView extends View {
		/**
		 * Translucent fill laid over the part of the image outside the crop.
		 */
		private Paint paintDim = new Paint();
		private Paint paintFrame = new Paint();

		CropView(Context context) {
			super(context);
			paintDim.setColor(0x88000000);
			paintFrame.setColor(0xFFFFFFFF);
			paintFrame.setStyle(Paint.Style.STROKE);
			paintFrame.setStrokeWidth(2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Fit-inside scale: the smaller of the two ratios keeps the whole image visible. For
			// example, a 400x300 bitmap in a 1000x600 view gives min(2.5, 2.0) = 2.0, so the image
			// is drawn at 800x600 with offsetX = 100 and offsetY = 0.
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			float offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
			float offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;

			// Saving and restoring the canvas limits the translate and scale to the bitmap draw,
			// so the overlay below is drawn in plain view coordinates.
			canvas.save();
			canvas.translate(offsetX, offsetY);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.restore();

			// Maps cropRect into view coordinates with the same scale and offset. With the numbers
			// above, left = 100 + 50*2 = 200.
			float left = offsetX + cropRect.left * scale;
			float top = offsetY + cropRect.top * scale;
			float right = offsetX + cropRect.right * scale;
			float bottom = offsetY + cropRect.bottom * scale;
			float imageRight = offsetX + bitmap.getWidth() * scale;
			float imageBottom = offsetY + bitmap.getHeight() * scale;

			// Four bands above, below, left and right of the crop dim the image without
			// overlapping, so no area is darkened twice. The frame is drawn last so it sits on
			// top.
			canvas.drawRect(offsetX, offsetY, imageRight, top, paintDim);
			canvas.drawRect(offsetX, bottom, imageRight, imageBottom, paintDim);
			canvas.drawRect(offsetX, top, left, bottom, paintDim);
			canvas.drawRect(right, top, imageRight, bottom, paintDim);
			canvas.drawRect(left, top, right, bottom, paintFrame);
		}
	}
}
