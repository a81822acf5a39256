/*
 * Robolectric tests of the map screen, with OneAddressGeocoder shadowing the geocoder so every
 * address lookup yields ADDRESS. Each test builds MainActivity and idles the main looper so posted
 * map and location work has run. It then drives the screen through options menu items, touch
 * events on the map view or a saved-state bundle. Afterwards it reads markers, polylines, camera,
 * map type, dialogs, started intents, clipboard and shared preferences. menu() finds items only
 * inside submenus, and restore() serialises a PathObject under the "pathObject" key, the key the
 * saved-state bundle is built with.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import ixvadex.MapsRuler.PathObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The map screen (MainActivity) over the Play services stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OneAddressGeocoder.class)
public class MainActivityTest {
	/**
	 * The device fix used by setDeviceLocation; camera targets, the maps link and the stored
	 * coordinates are compared against these exact values.
	 */
	static final double LAT = 48.8566;
	static final double LNG = 2.3522;
	static final String ADDRESS = OneAddressGeocoder.ADDRESS;

	/** Crouton's queue is a static singleton: croutons of earlier tests' undestroyed activities would hold it. */
	@Before
	public void emptyCroutonQueue() {
		Crouton.cancelAllCroutons();
	}

	@Test
	public void opensWithCroutonAdBannerAndDeviceLocation() {
		setDeviceLocation();
		// Stopping after create() leaves room to attach the listener before the lifecycle goes on.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// The stand-in answers loadAd with a posted "no fill": listen before it runs.
		final int[] failure = { -1 };
		((AdView) controller.get().findViewById(R.id.adsBanner)).setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				failure[0] = errorCode;
			}
		});
		// The remaining lifecycle steps are called one by one because setup() would rebuild from
		// create and lose the listener.
		MainActivity activity = controller.start().postCreate(null).resume().visible().get();
		ShadowLooper.idleMainLooper();
		assertEquals(3, failure[0]);
		assertTrue(texts(activity.findViewById(R.id.linearLayoutForCrouton)).contains(activity.getString(R.string.FirstComeCrouton)));
		// The first-start crouton also records a flag in DATABASEINFO; that flag keeps the next
		// start silent.
		assertTrue(activity.getSharedPreferences("DATABASEINFO", Context.MODE_PRIVATE).getBoolean("isFirstComeCroutonShowed", false));
		// The camera centres on the simulated fix at zoom 15.
		assertEquals(new LatLng(LAT, LNG), map(activity).getCameraPosition().target);
		assertEquals(15f, map(activity).getCameraPosition().zoom, 0f);

		// Destroying the first activity keeps its views and croutons out of the second start.
		controller.pause().stop().destroy();
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// An empty string means no TextView in the crouton area holds any text on the second
		// start.
		assertEquals("", texts(second.findViewById(R.id.linearLayoutForCrouton)));
	}

	@Test
	public void noLocationProviderAsksForSettingsAndBothButtonsFinish() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off the screen has no source for a location.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// The same flow runs once per button, each time on a fresh activity.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			MainActivity activity = start();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(activity.getString(R.string.toast_enable_location), shadowOf(dialog).getMessage().toString());
			// Either button finishes the screen, but only the positive one opens location
			// settings.
			dialog.getButton(button).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(activity.isFinishing());
			Intent settings = shadowOf(activity).getNextStartedActivity();
			if (button == DialogInterface.BUTTON_POSITIVE) {
				assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
			} else {
				assertNull(settings);
			}
		}
	}

	@Test
	public void longPressPutsTheLongPressMarkerAndClearRemovesIt() {
		MainActivity activity = start();
		View mapView = activity.findViewById(R.id.map);
		GoogleMap map = map(activity);
		int x = mapView.getWidth() / 3;
		int y = mapView.getHeight() / 4;
		// The expected position is taken from the projection before touching, so it is the same
		// map point the activity resolves from that pixel.
		LatLng pressed = map.getProjection().fromScreenLocation(new Point(x, y));
		long down = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the clock past the long-press timeout, with a 100 ms margin, while the finger
		// is down makes the gesture a long press rather than a tap.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

		List<Marker> markers = map.getMarkers();
		assertEquals(1, markers.size());
		// The activity keeps this marker in markerLongPressSelected; Clear must set it back to
		// null.
		assertEquals(activity.markerLongPressSelected, markers.get(0));
		assertEquals(pressed, markers.get(0).getPosition());
		assertEquals(pressed, map.getCameraPosition().target);

		menu(activity, R.string.menu_clear);
		assertTrue(map.getMarkers().isEmpty());
		assertTrue(map.getPolylines().isEmpty());
		assertNull(activity.markerLongPressSelected);
	}

	@Test
	public void mapModeSetsTheTypeAndARestartKeepsIt() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Types are listed in the dialog's item order 0 to 2.
		int[] types = { GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN };
		for (int item = 0; item < types.length; item++) {
			menu(activity, R.string.menu_map_mode);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.title_select_map_mode), shadowOf(dialog).getTitle().toString());
			// clickOnItem applies the type at once, so it is checked before the next menu opens.
			shadowOf(dialog).clickOnItem(item);
			assertEquals(types[item], map(activity).getMapType());
		}
		controller.pause().stop().destroy();
		// A new activity after the first is destroyed still shows terrain, the last type chosen.
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(start()).getMapType());
	}

	@Test
	public void smsWithAddressAndMapsLinkGoesToClipboardAndComposer() {
		setDeviceLocation();
		MainActivity activity = start();
		menu(activity, R.string.menu_send_sms);
		// Item 0 sends text; items 1 and 2 take the snapshot path tested below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		// The link joins LAT and LNG in their default double text.
		String link = "http://maps.google.com/maps?q=" + LAT + "," + LNG;
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		// The body begins with the message prefix, a space and the geocoded address, and ends with
		// the link on its own line.
		assertTrue(body, body.startsWith(activity.getString(R.string.message_body_my_position) + " " + ADDRESS));
		assertTrue(body, body.endsWith("\n" + link));
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The same body is placed on the clipboard as is passed to the SMS composer.
		assertEquals(body, clipboard.getText().toString());
	}

	@Test
	public void snapshotOptionsAndShareSaveThePictureAndOpenTheDrawingScreen() throws Exception {
		setDeviceLocation();
		MainActivity activity = start();
		// Carriers 1 and 3 come from SMS dialog items 1 and 2, carrier 2 from Share; every pass
		// saves a new picture and opens SmsRiseActivity with that carrier.
		int[] carriers = { 1, 3, 2 };
		for (int carrier : carriers) {
			if (carrier == 2) {
				menu(activity, R.string.menu_share);
			} else {
				menu(activity, R.string.menu_send_sms);
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(carrier == 1 ? 1 : 2);
			}
			Intent drawing = awaitStartedActivity(activity);
			assertEquals(SmsRiseActivity.class.getName(), drawing.getComponent().getClassName());
			assertEquals(carrier, drawing.getIntExtra("carrier", 0));
			assertEquals(LAT, drawing.getDoubleExtra("roundedLat", 0), 0);
			assertEquals(LNG, drawing.getDoubleExtra("roundedLng", 0), 0);
			// The wait dialog is closed once the save has finished.
			assertFalse(shadowOf(activity).getDialogById(CommonLibrary.DIALOG_KEY_WAIT_NO_CANCEL).isShowing());
			String path = drawing.getAction();
			// The intent's action is the picture path, and the file there must not be empty.
			assertTrue(path, new File(path).length() > 0);

			// The new row's id is read from the "savedRodId" key, spelled as the activity stores
			// it.
			long row = activity.getSharedPreferences("DATABASEINFO", Context.MODE_PRIVATE).getLong("savedRodId", -1);
			DbAdapter db = new DbAdapter(activity).open();
			Cursor cursor = db.getCONTENTPROVIDER_Cursor(row);
			assertEquals(path, cursor.getString(cursor.getColumnIndex(DbAdapter.KEY_CONTENTPROVIDER_LINK)));
			assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(DbAdapter.KEY_CONTENTPROVIDER_MIME_TYPE)));
			// Coordinates are stored as strings made by concatenating the doubles.
			assertEquals(LAT + "", cursor.getString(cursor.getColumnIndex(DbAdapter.KEY_CONTENTPROVIDER_ROUNDEDLAT)));
			assertEquals(LNG + "", cursor.getString(cursor.getColumnIndex(DbAdapter.KEY_CONTENTPROVIDER_ROUNDEDLNG)));
			cursor.close();
			db.close();
		}
	}

	@Test
	public void otherOpensOtherActivity() {
		MainActivity activity = start();
		menu(activity, R.string.menu_other);
		assertEquals(OtherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void restoreWithZoomRedrawsPathMarkersTypeAndCamera() throws Exception {
		// Coordinates are integers in millionths of a degree: 48850000 becomes 48.85 and 2340000
		// becomes 2.34.
		int[] lats = { 48850000, 48860000, 48870000 };
		int[] lngs = { 2340000, 2350000, 2330000 };
		// Two entries in the third array give two polylines, each over the whole path, with
		// markers on the first and last points.
		MainActivity activity = restore(new PathObject(lats, lngs, new int[] { 1, 2 }, 48860000, 2340000, GoogleMap.MAP_TYPE_TERRAIN, false, 12));
		GoogleMap map = map(activity);
		List<LatLng> path = Arrays.asList(new LatLng(48.85, 2.34), new LatLng(48.86, 2.35), new LatLng(48.87, 2.33));
		List<Polyline> lines = map.getPolylines();
		assertEquals(2, lines.size());
		for (Polyline line : lines) {
			assertEquals(path, line.getPoints());
		}
		assertEquals(Arrays.asList(path.get(0), path.get(2)), positions(map.getMarkers()));
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
		// The stored centre 48860000, 2340000 becomes the camera target 48.86, 2.34 at zoom 12.
		assertEquals(new LatLng(48.86, 2.34), map.getCameraPosition().target);
		assertEquals(12f, map.getCameraPosition().zoom, 0f);
	}

	@Test
	public void restoreWithoutZoomFitsThePath() throws Exception {
		int[] lats = { 48850000, 48860000, 48870000 };
		int[] lngs = { 2340000, 2350000, 2330000 };
		// A zero centre and zero zoom make the camera fit the path instead.
		MainActivity activity = restore(new PathObject(lats, lngs, new int[] { 3 }, 0, 0, GoogleMap.MAP_TYPE_NORMAL, false, 0));
		GoogleMap map = map(activity);
		View mapView = activity.findViewById(R.id.map);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
		assertEquals(1, map.getMarkers().size());
		LatLng target = map.getCameraPosition().target;
		assertTrue(target.latitude > 48.85 && target.latitude < 48.87);
		// The fitted longitude is the midpoint of 2.33 and 2.35, while the latitude is only
		// checked as a range inside 48.85 to 48.87.
		assertEquals(2.34, target.longitude, 1e-9);
		// Any zoom above 2 shows the camera zoomed in to the path.
		assertTrue(map.getCameraPosition().zoom > 2);
		for (Polyline line : map.getPolylines()) {
			for (LatLng point : line.getPoints()) {
				Point screen = map.getProjection().toScreenLocation(point);
				// Every path point must land within the map view's pixel bounds.
				assertTrue(screen.x >= 0 && screen.x <= mapView.getWidth() && screen.y >= 0 && screen.y <= mapView.getHeight());
			}
		}
	}

	@Test
	public void restoreOfAnUntypedSatellitePathUsesHybridThreeZoomLevelsOut() throws Exception {
		// Map type 0 with the boolean true gives hybrid, and zoom 17 becomes 14, the value also
		// stored as currentZoomLevelFloat.
		MainActivity activity = restore(new PathObject(new int[] { 48850000 }, new int[] { 2340000 }, new int[] { 1 }, 48850000, 2340000, 0, true, 17));
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(activity).getMapType());
		assertEquals(14f, map(activity).getCameraPosition().zoom, 0f);
		assertEquals(14f, activity.getSharedPreferences("DATABASEINFO", Context.MODE_PRIVATE).getFloat("currentZoomLevelFloat", 0), 0f);
	}

	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static MainActivity restore(PathObject pathObject) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream flushes its buffered block data; reading the bytes before that could
		// miss part of the object.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(pathObject);
		}
		Bundle state = new Bundle();
		state.putByteArray("pathObject", bytes.toByteArray());
		// setup(state) hands the bundle to the activity as its saved instance state.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static void setDeviceLocation() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LAT);
		location.setLongitude(LNG);
		location.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation sets the fix as the provider's latest location, which the activity
		// reads on start.
		shadowOf(locationManager).simulateLocation(location);
	}

	static GoogleMap map(Activity activity) {
		// Shared with OldMainActivityTest, which reads its map the same way.
		return ((MapView) activity.findViewById(R.id.map)).getMap();
	}

	private static List<LatLng> positions(List<Marker> markers) {
		List<LatLng> positions = new ArrayList<LatLng>();
		for (Marker marker : markers) {
			positions.add(marker.getPosition());
		}
		return positions;
	}

	/** Selects the options menu's leaf item with this title, as a tap on it would. */
	static void menu(Activity activity, int title) {
		// Only items inside submenus are searched; a top-level item without a submenu is never
		// matched.
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			Menu subMenu = menu.getItem(i).getSubMenu();
			for (int j = 0; subMenu != null && j < subMenu.size(); j++) {
				MenuItem item = subMenu.getItem(j);
				if (activity.getString(title).equals(item.getTitle().toString())) {
					// True shows the activity handled the selection itself.
					assertTrue(activity.onOptionsItemSelected(item));
					ShadowLooper.idleMainLooper();
					return;
				}
			}
		}
		fail("no menu item " + activity.getString(title));
	}

	/** The task saving the snapshot runs off the main thread: idle and look until it starts the screen. */
	private static Intent awaitStartedActivity(Activity activity) throws InterruptedException {
		// At most 500 rounds with a 10 ms sleep each, about five seconds, before failing.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			// A real sleep gives the background thread time to work between looper idles.
			Thread.sleep(10);
		}
		fail("no activity started");
		// fail always throws, so this return is never reached.
		return null;
	}

	private static String texts(View view) {
		// Starts with the view's own text, then appends every descendant's text depth-first with
		// no separator.
		StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}
}
