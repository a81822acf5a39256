/*
 * Robolectric tests for OLD_MainActivity: two single taps on its map must each add a marker at the
 * tapped position and extend the measuring path, and its manifest entry must carry the searchable
 * meta-data and single-top launch mode. tap() turns the pixel into a map position through the same
 * projection the activity uses, so the expected positions match what the screen resolves, and it
 * waits out the double-tap window so the second touch is not joined to the first. The map comes
 * from MainActivityTest.map.
 */
package com.ixvadex.MyPositionLibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The older map screen (OLD_MainActivity): taps build the measuring path. */
@RunWith(RobolectricTestRunner.class)
public class OldMainActivityTest {

	@Test
	public void eachTapAddsAMeasuringPointWithItsMarkerAndLine() {
		OLD_MainActivity activity = Robolectric.buildActivity(OLD_MainActivity.class).setup().get();
		// Idling lets the map setup posted during creation finish before any touch.
		ShadowLooper.idleMainLooper();
		View mapView = activity.findViewById(R.id.map);
		GoogleMap map = MainActivityTest.map(activity);
		// Different pixels give two distinct points, so marker and line order can be checked.
		LatLng first = tap(mapView, map, mapView.getWidth() / 4, mapView.getHeight() / 3);
		LatLng second = tap(mapView, map, mapView.getWidth() * 3 / 4, mapView.getHeight() / 2);

		List<LatLng> markers = new ArrayList<LatLng>();
		for (Marker marker : map.getMarkers()) {
			markers.add(marker.getPosition());
		}
		// Markers appear in tap order, one per tap.
		assertEquals(Arrays.asList(first, second), markers);
		List<Polyline> lines = map.getPolylines();
		// Two polylines, each holding both points in tap order.
		assertEquals(2, lines.size());
		for (Polyline line : lines) {
			assertEquals(Arrays.asList(first, second), line.getPoints());
		}
	}

	/** Its search view asks the system for its own searchable configuration: the manifest gives it. */
	@Test
	public void declaresItsSearchableConfiguration() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ActivityInfo info = context.getPackageManager().getActivityInfo(
				new ComponentName(context, OLD_MainActivity.class), PackageManager.GET_META_DATA);
		// The meta-data must point at R.xml.searchable.
		assertEquals(R.xml.searchable, info.metaData.getInt("android.app.searchable"));
		// With singleTop, a search intent reaching the running screen goes to onNewIntent instead
		// of creating another instance.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
	}

	/** A quick down/up on the map view; returns the position under it. */
	private static LatLng tap(View mapView, GoogleMap map, int x, int y) {
		LatLng position = map.getProjection().fromScreenLocation(new Point(x, y));
		long down = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for 20 ms, well under the long-press timeout, makes the touch count as a tap.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Past the double-tap window, so the next down is a new tap.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return position;
	}
}
