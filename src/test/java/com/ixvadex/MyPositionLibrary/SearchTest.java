/*
 * Robolectric tests for the map screen's search, where a text query or a chosen suggestion must
 * end in exactly one blue marker, a results dialog, a toast or a crouton. The nested
 * DeviceGeocoder shadow serves addresses from a static list that the tests fill, or set to null to
 * make it throw. The stub server is started once per class, reached through system properties, and
 * answers the other service calls. Each test builds a fresh MainActivity in start and drives it
 * through search, openSearch or clickSuggestion. It then polls with waitFor, which idles the main
 * looper so results from background work are delivered.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import stubserver.ServicesStubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search by text and autocomplete on the map screen, against the in-process stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.DeviceGeocoder.class)
public class SearchTest {
	/**
	 * Static and shared by every test of the class; GeocoderLibraryTest also reaches it through
	 * startServer and stopServer.
	 */
	private static ServicesStubServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/** The device's geocoder: it knows the addresses set here (null: the service fails with IOException). */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static so the tests and the shadow see the same list; start replaces it because it
		 * outlives a test, and null makes both lookups throw IOException.
		 */
		public static List<Address> addresses = new ArrayList<>();
		/**
		 * Counts getFromLocationName calls, so a test can tell a single lookup from a retry;
		 * volatile so a count made on another thread is visible to the assertions.
		 */
		public static volatile int nameLookups;

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws IOException {
			nameLookups++;
			if (addresses == null) {
				throw new IOException("Service not Available");
			}
			// Returns a copy of at most max entries, so the caller never holds a view of the
			// static list; with max 2 and three addresses it gives the first two.
			return new ArrayList<>(addresses.subList(0, Math.min(max, addresses.size())));
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
			if (addresses == null) {
				throw new IOException("Service not Available");
			}
			List<Address> found = new ArrayList<>();
			for (Address a : addresses) {
				// Coordinates are compared with exact double equality, so a caller must pass the
				// very values given to address(); the size check keeps the result within max.
				if (a.getLatitude() == lat && a.getLongitude() == lng && found.size() < max) {
					found.add(a);
				}
			}
			return found;
		}
	}

	public static Address address(String locality, double lat, double lng, String... lines) {
		Address a = new Address(Locale.US);
		a.setLocality(locality);
		a.setLatitude(lat);
		a.setLongitude(lng);
		for (int i = 0; i < lines.length; i++) {
			a.setAddressLine(i, lines[i]);
		}
		return a;
	}

	@BeforeClass
	public static void startServer() {
		server = ServicesStubServer.start(0);
		for (String service : new String[] { "weathercache", "places", "upload" }) {
			System.setProperty("myposition." + service + ".domain", "127.0.0.1:" + server.getPort());
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void start() {
		// Geocoder state from an earlier test is replaced and queued croutons are dropped before
		// the activity exists.
		DeviceGeocoder.addresses = new ArrayList<>();
		DeviceGeocoder.nameLookups = 0;
		Crouton.cancelAllCroutons();
		// not the first start, so no first-start crouton queues ahead of the ones looked for
		RuntimeEnvironment.getApplication().getSharedPreferences("DATABASEINFO", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstComeCroutonShowed", true).commit();
		// setup() runs create, start, post-create, resume and visible, so the options menu and the
		// map view exist when a test starts.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void finish() {
		// Takes the activity through the rest of its lifecycle before the next test builds a new
		// one.
		controller.pause().stop().destroy();
	}

	@Test
	public void searchByTextMarksTheOneAddressInBlue() throws Exception {
		SearchView searchView = activity.findViewById(R.id.searchView);
		// Opening search hides the action bar and shows the search view; a successful search
		// reverses both.
		openSearch();
		assertEquals(View.VISIBLE, searchView.getVisibility());
		assertFalse(activity.getActionBar().isShowing());

		DeviceGeocoder.addresses.add(address("Ankara", 39.92, 32.85, "Kizilay", "Ankara"));
		search("Ankara");
		waitFor(() -> !blueMarkers().isEmpty());
		assertMarkedAt(39.92, 32.85);
		// With one address there is no choice to make, so the camera is moved straight onto it.
		assertEquals(new LatLng(39.92, 32.85), map().getCameraPosition().target);
		assertEquals(View.GONE, searchView.getVisibility());
		assertTrue(activity.getActionBar().isShowing());
		// the wait dialog is removed (Robolectric's removeDialog drops it without dismissing it)
		assertNull(shadowOf(activity).getDialogById(CommonLibrary.DIALOG_KEY_WAIT));
	}

	@Test
	public void severalAddressesGiveTheSearchResultsListAndTheChosenOneIsMarked() throws Exception {
		DeviceGeocoder.addresses.add(address("Springfield", 39.78, -89.65, "Capitol Ave", "Springfield IL"));
		DeviceGeocoder.addresses.add(address("Springfield", 42.10, -72.59, "Main St", "Springfield MA"));
		search("Springfield");
		waitFor(() -> resultsDialog() != null);
		AlertDialog dialog = resultsDialog();
		// Each item is every address line followed by ", ", so the lines Capitol Ave and
		// Springfield IL give "Capitol Ave, Springfield IL, ".
		assertArrayEquals(new String[] { "Capitol Ave, Springfield IL, ", "Main St, Springfield MA, " }, items(dialog));
		// Nothing is marked until an item is picked; picking index 1 marks the Massachusetts
		// address.
		assertTrue(blueMarkers().isEmpty());
		shadowOf(dialog).clickOnItem(1);
		// The click is handled through the main looper, so the looper is idled before the dialog
		// and the marker are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertMarkedAt(42.10, -72.59);
	}

	@Test
	public void noAddressGivesTheNoResultToast() throws Exception {
		search("Atlantis");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.toast_no_result_found) + ": Atlantis\n"
				+ activity.getString(R.string.toast_no_result_found_try_again), ShadowToast.getTextOfLatestToast());
		// An empty answer is final, and the geocoder is asked only once, unlike the IOException
		// case below.
		assertEquals(1, DeviceGeocoder.nameLookups);
		assertTrue(blueMarkers().isEmpty());
		assertNull(resultsDialog());
	}

	@Test
	public void failingGeocoderIsAskedTwiceThenTheWeatherCacheAnswers() throws Exception {
		// null makes every lookup throw, so the search has to fall back to the weather cache.
		DeviceGeocoder.addresses = null;
		search("Springfield");
		waitFor(() -> resultsDialog() != null);
		// Two failed name lookups come before the fallback; the items then take the cache's
		// slash-separated locality/region/country form.
		assertEquals(2, DeviceGeocoder.nameLookups);
		AlertDialog dialog = resultsDialog();
		assertArrayEquals(new String[] { "Springfield/Illinois/United States of America",
				"Springfield/Massachusetts/United States of America" }, items(dialog));
		shadowOf(dialog).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The marker takes the coordinates that the cache gave for the first item.
		assertMarkedAt(39.7817, -89.6501);
	}

	@Test
	public void chosenSuggestionIsMarkedAtItsPlaceDetails() throws Exception {
		// Suggestions come straight from the app's content provider: "atl" has no match and
		// "spring" has two, and row 1's intent data id is the key that is looked up later.
		Cursor none = suggestions("atl");
		assertEquals(0, none.getCount());
		Cursor cursor = suggestions("spring");
		assertEquals(2, cursor.getCount());
		cursor.moveToPosition(1);
		assertEquals("Springfield, Massachusetts, United States of America",
				cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("springfield-massachusetts-united-states-of-america",
				cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));

		openSearch();
		// Choosing the row hides the search view at once, but the marker appears only after the
		// place details for that key arrive.
		clickSuggestion(cursor, 1);
		assertEquals(View.GONE, activity.findViewById(R.id.searchView).getVisibility());
		waitFor(() -> !blueMarkers().isEmpty());
		assertMarkedAt(42.1015, -72.5898);
	}

	@Test
	public void failedPlaceDetailsShowNetworkErrorAndNoMarker() throws Exception {
		// A hand-made cursor with the columns that clickSuggestion and the activity read; row 0
		// has an empty data id, and row 1 has a key whose place details fail.
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID });
		rows.addRow(new Object[] { 0, "Nowhere", "" });
		rows.addRow(new Object[] { 1, "Atlantis", "atlantis-ocean" });
		openSearch();
		clickSuggestion(rows, 0);
		// A row with an empty data id is ignored and the search view stays open.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.searchView).getVisibility());
		clickSuggestion(rows, 1);
		assertEquals(View.GONE, activity.findViewById(R.id.searchView).getVisibility());
		// The failed details lookup is reported in a crouton and leaves no blue marker.
		waitFor(() -> croutonShows("Network error, please try again.."));
		assertTrue(blueMarkers().isEmpty());
	}

	private void openSearch() {
		// clickMenuItem needs an id, so the item is found first by its localized title; if no item
		// matches, the test fails.
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (activity.getString(R.string.menu_search).equals(menu.getItem(i).getTitle().toString())) {
				shadowOf(activity).clickMenuItem(menu.getItem(i).getItemId());
				return;
			}
		}
		fail("no Search menu item");
	}

	private void search(String query) {
		// Delivers the query as the search widget would, through onNewIntent on the running
		// activity.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
	}

	private Cursor suggestions(String typed) {
		return activity.getContentResolver().query(Uri.parse("content://" + Constants.getSuggestionProviderAuthority()
				+ "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + typed + "?limit=50"), null, null, null, null);
	}

	/** As the search view's drop-down does: the adapter's cursor moves to the clicked row, then the item click. */
	private void clickSuggestion(Cursor cursor, int position) {
		SearchView searchView = activity.findViewById(R.id.searchView);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_1, cursor,
				new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1 }, new int[] { android.R.id.text1 }, 0);
		searchView.setSuggestionsAdapter(adapter);
		// The item-click listener is taken from the first AutoCompleteTextView found inside the
		// search view.
		AutoCompleteTextView text = (AutoCompleteTextView) find(searchView, AutoCompleteTextView.class, null);
		// getItem moves the adapter's cursor to position before the click; without it the cursor
		// would stay on its old row.
		adapter.getItem(position);
		// Parent and view are null, so the handler gets only the position and the row id, which
		// getItemId takes from the _id column.
		text.getOnItemClickListener().onItemClick(null, null, position, adapter.getItemId(position));
	}

	private static View find(View view, Class<?> type, String text) {
		// When a text is given, the matching view is cast to TextView, so type must then be
		// TextView or a subclass; the walk is depth-first, visiting a parent before its children.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private boolean croutonShows(String text) {
		return find(activity.findViewById(R.id.linearLayoutForCrouton), TextView.class, text) != null;
	}

	private static AlertDialog resultsDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog that is still showing and titled Search Results counts, so an older or
		// dismissed alert reads as null and waitFor keeps polling.
		return d != null && d.isShowing() && "Search Results".equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
	}

	private static String[] items(AlertDialog dialog) {
		CharSequence[] items = shadowOf(dialog).getItems();
		String[] texts = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			texts[i] = String.valueOf(items[i]);
		}
		return texts;
	}

	private com.google.android.gms.maps.GoogleMap map() {
		return ((MapView) activity.findViewById(R.id.map)).getMap();
	}

	private List<Marker> blueMarkers() {
		List<Marker> blue = new ArrayList<>();
		for (Marker m : map().getMarkers()) {
			// The marker's icon and its hue are read from fields by reflection; markers without an
			// icon are skipped, and each hue is compared exactly with HUE_BLUE.
			Object icon = ReflectionHelpers.getField(m, "icon");
			if (icon != null && (float) ReflectionHelpers.getField(icon, "hue") == BitmapDescriptorFactory.HUE_BLUE) {
				blue.add(m);
			}
		}
		return blue;
	}

	private void assertMarkedAt(double lat, double lng) {
		List<Marker> blue = blueMarkers();
		// Exactly one blue marker must exist, within 1e-9 of the given position.
		assertEquals(1, blue.size());
		assertEquals(lat, blue.get(0).getPosition().latitude, 1e-9);
		assertEquals(lng, blue.get(0).getPosition().longitude, 1e-9);
	}

	/** Lets background tasks finish and their results reach the main looper, for up to 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 500 rounds of a 20 ms sleep plus a main-looper idle, giving 500 × 20 ms = 10
		// s before the final check fails with "timed out".
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
