/*
 * Robolectric test that takes MainActivity through its full startup, then reports what it shows:
 * the visible texts of the window, the options menu with one level of submenus, and a PNG of the
 * decor view. It makes no assertions; the output is for reading.
 */
package com.ixvadex.MyPositionLibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part for the launcher activity, prints what the map screen shows
 * and saves a picture of its window to target/mainactivity.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the main-looper work posted during setup, so layout and posted UI changes are done
		// before the window is read.
		ShadowLooper.idleMainLooper();
		View decor = activity.getWindow().getDecorView();
		System.out.println("Map screen texts:");
		printTexts(decor);
		Menu menu = shadowOf(activity).getOptionsMenu();
		System.out.println("Action bar menu:");
		// A null menu prints no items.
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			System.out.println("  " + item.getTitle());
			for (int j = 0; item.hasSubMenu() && j < item.getSubMenu().size(); j++) {
				System.out.println("    " + item.getSubMenu().getItem(j).getTitle());
			}
		}
		// At least 1x1, because createBitmap rejects zero sizes, which a window that has not been
		// laid out would have.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory; the target folder must already
		// exist, or FileOutputStream throws.
		File file = new File("target/mainactivity.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved to " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are not printed, and texts come out depth-first in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
