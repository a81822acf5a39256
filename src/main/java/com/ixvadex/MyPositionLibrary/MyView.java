/*
 * A finger-drawing view: each touch gesture from DOWN to UP becomes one smoothed path, kept in
 * drawing order, and onDraw paints the lower layers first and every path on top. Callers change
 * the look through getPaintFinger, setColorBackground and the two bitmap setters, and each setter
 * redraws. deleteLastPath and deleteAllPath undo strokes.
 */
package com.ixvadex.MyPositionLibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Drawing surface of SmsRiseActivity: background color, map screenshot, cropped thumb and the
 * finger paths, in that order.
 */
public class MyView extends View {

	/**
	 * A drawn path with the paint it was started with, so later color or size changes of
	 * paintFinger apply only to new paths.
	 */
	private static class FingerPath {
		Path path;
		Paint paint;

		FingerPath(Path path, Paint paint) {
			this.path = path;
			this.paint = paint;
		}
	}

	/**
	 * Strokes in drawing order; deleteLastPath removes the last entry.
	 */
	private ArrayList<FingerPath> fingerPaths = new ArrayList<FingerPath>();
	/**
	 * Path of the stroke in progress, null between gestures, so a MOVE or UP that comes without a
	 * DOWN is ignored.
	 */
	private Path currentPath;
	/**
	 * Previous touch point, used as the control point of the next curve segment.
	 */
	private float lastX;
	private float lastY;

	/**
	 * Template for new strokes. It is handed to callers to change, and each stroke is drawn with
	 * its own copy of it.
	 */
	private Paint paintFinger;
	private int colorBackground = 0xFFFFFFFF;

	private Bitmap mapScreenShotImage;
	private Bitmap bitmapThumb;

	public MyView(Context context) {
		super(context);
		init();
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Same defaults SmsRiseActivity restores: semi-transparent color, 5 dip wide.
		float density = getResources().getDisplayMetrics().density;

		paintFinger = new Paint();
		paintFinger.setAntiAlias(true);
		paintFinger.setDither(true);
		paintFinger.setColor(0x9FFF0050);
		paintFinger.setStyle(Paint.Style.STROKE);
		paintFinger.setStrokeJoin(Paint.Join.ROUND);
		paintFinger.setStrokeCap(Paint.Cap.ROUND);
		// The width is rounded to whole pixels: at density 2.0, (int) 10.5 = 10.
		paintFinger.setStrokeWidth((int) (5 * density + 0.5f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(colorBackground);

		// The screenshot fills the whole view.
		if (mapScreenShotImage != null) {
			// A null source rect stretches the whole bitmap to the destination, ignoring the
			// bitmap's aspect ratio.
			canvas.drawBitmap(mapScreenShotImage, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}

		if (bitmapThumb != null) {
			// The thumb is drawn at its own size in the top-left corner, over the screenshot.
			canvas.drawBitmap(bitmapThumb, 0, 0, null);
		}

		// Indexed, since saving draws the view from a background thread.
		for (int i = 0; i < fingerPaths.size(); i++) {
			FingerPath fingerPath = fingerPaths.get(i);
			canvas.drawPath(fingerPath.path, fingerPath.paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentPath = new Path();
			currentPath.moveTo(x, y);
			// The path is added to the list at DOWN, so it shows while it is still being drawn.
			fingerPaths.add(new FingerPath(currentPath, new Paint(paintFinger)));
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (currentPath != null) {
				// Quadratic smoothing: the previous point is the control point and the midpoint to
				// the new point is the end. For example, from (0,0) a move to (10,20) curves to
				// (5,10), and the last half is left for the next MOVE or UP.
				currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (currentPath != null) {
				// A tap without moving still leaves a dot, thanks to the round cap.
				currentPath.lineTo(x, y);
				currentPath = null;
			}
			break;
		default:
			// Other actions, such as CANCEL, are not consumed and cause no redraw; the next DOWN
			// replaces currentPath.
			return false;
		}

		invalidate();
		return true;
	}

	public void deleteLastPath() {
		// On an empty list nothing is removed, but the view still redraws.
		if (fingerPaths.size() > 0) {
			fingerPaths.remove(fingerPaths.size() - 1);
		}
		invalidate();
	}

	public void deleteAllPath() {
		fingerPaths.clear();
		invalidate();
	}

	public Paint getPaintFinger() {
		return paintFinger;
	}

	public int getColorBackground() {
		return colorBackground;
	}

	public void setColorBackground(int colorBackground) {
		this.colorBackground = colorBackground;
		invalidate();
	}

	public void setMapScreenShotImage(Bitmap mapScreenShotImage) {
		this.mapScreenShotImage = mapScreenShotImage;
		invalidate();
	}

	public void setBitmapThumb(Bitmap bitmapThumb) {
		this.bitmapThumb = bitmapThumb;
		invalidate();
	}
}
