package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Google Play services' MapView (the served maps have no MapView.getMap() and need the
 * Play services app): no tiles, just a background colour for the map type, polylines by zIndex and
 * markers as red dots. It takes the touch stream, and passes no clicks on.
 */
public class MapView extends FrameLayout {
	private static final float MARKER_RADIUS_DP = 6.0f;

	private final GoogleMap map = new GoogleMap(this);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float markerRadius;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		markerRadius = MARKER_RADIUS_DP * getResources().getDisplayMetrics().density;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		markerPaint.setStyle(Paint.Style.FILL);
		markerPaint.setColor(Color.RED);
	}

	public GoogleMap getMap() {
		// Never null here, unlike the real getMap, which can return null before the map is ready.
		return map;
	}

	/**
	 * These lifecycle calls are no-ops here, while the real view needs them forwarded in order to
	 * work.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(getBackgroundColor(map.mapType));
		Projection projection = map.getProjection();

		List<Polyline> polylines = new ArrayList<Polyline>(map.polylines);
		Collections.sort(polylines, new Comparator<Polyline>() {
			@Override
			public int compare(Polyline first, Polyline second) {
				return Float.compare(first.getZIndex(), second.getZIndex());
			}
		});
		for (Polyline polyline : polylines) {
			List<LatLng> points = polyline.getPoints();
			Path path = new Path();
			for (int i = 0; i < points.size(); i++) {
				Point point = projection.toScreenLocation(points.get(i));
				if (i == 0) {
					path.moveTo(point.x, point.y);
				} else {
					path.lineTo(point.x, point.y);
				}
			}
			linePaint.setColor(polyline.getColor());
			linePaint.setStrokeWidth(polyline.getWidth());
			canvas.drawPath(path, linePaint);
		}

		for (Marker marker : map.markers) {
			Point point = projection.toScreenLocation(marker.getPosition());
			canvas.drawCircle(point.x, point.y, markerRadius, markerPaint);
		}
	}

	private static int getBackgroundColor(int mapType) {
		switch (mapType) {
		case GoogleMap.MAP_TYPE_NORMAL:
			return Color.rgb(0xE8, 0xE4, 0xD8);
		case GoogleMap.MAP_TYPE_SATELLITE:
			return Color.rgb(0x2E, 0x3B, 0x2A);
		case GoogleMap.MAP_TYPE_TERRAIN:
			return Color.rgb(0xD4, 0xDE, 0xBC);
		case GoogleMap.MAP_TYPE_HYBRID:
			return Color.rgb(0x3C, 0x4A, 0x38);
		default:
			// MAP_TYPE_NONE and unknown types both get light grey, while the real map shows no
			// tiles for none.
			return Color.LTGRAY;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed but changes nothing, since no pan or zoom gesture moves the
		// camera.
		return true;
	}
}
