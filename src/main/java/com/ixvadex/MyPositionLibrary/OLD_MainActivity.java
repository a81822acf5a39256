/*
 * Shows a full-screen map on which the user can search for places and, in continuous measuring
 * mode, draw a path by touch. Touches on the CustomMapView go to a gesture detector, or, while
 * measuring, to touch_start, touch_move and touch_up. These feed processUserInput, which grows
 * three parallel stacks (points, points per marker, markers) and redraws two stacked polylines.
 * Dragging a path marker rewrites those stacks so that its points follow it. Searches pass from an
 * intent or the SearchView through doSearchWithQuery to an asynchronous geocoder, whose callback
 * centres the map on a single hit or offers a results dialog; map type and zoom persist in the
 * "DATABASEINFO" preferences across pause and resume.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixvadex.geocoderlibrary.GeoCoderIxvaDex;
import com.ixvadex.geocoderlibrary.PlacesDetailsGoogle;
import com.ixvadex.geocoderlibrary.pojo.GeoCoderPoint;
import com.ixvadex.geocoderlibrary.pojo.PlaceDetailsResult;
import com.ixvadex.maps.view.CustomMapView;
import android.util.Log;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * The map click, marker click and marker drag callbacks are registered on the map in setUpMap, so
 * they only fire once a map has been obtained.
 */
public class OLD_MainActivity extends Activity implements
		GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMarkerDragListener {
	/**
	 * Receives map touches only while measuring mode is off; its listener turns a single tap into
	 * touch_start.
	 */
	private GestureDetector gestureDetector;
	private CustomMapView mMapView;
	private static final int INTENT_GALLERYGRID_REQUESTCODE = 1;
	private static final int MENU_DELETE = 15;
	private static final int MENU_CLEAR = 1;
	private static final int MENU_DELETE_ALL = 16;
	private static final int MENU_SHARE = 5;
	private static final int MENU_SEND_SMS = 6;
	private static final int MENU_SETTINGS = 7;
	private static final int MENU_DISK = 9;
	private static final int MENU_DISK_SAVE = 10;
	private static final int MENU_DISK_LOAD = 11;
	private static final int MENU_IMPORT = 12;
	private static final int MENU_MAP_MODE = 14;
	private static final int MENU_SEARCH = 13;
	private static final int MENU_EDIT_MARKER = 19;
	private static final int MENU_SLIDE_MENU = 8;
	private static final int MENU_OTHER = 18;
	private static final int MENU_STOP_PANNING = 17;
	/**
	 * Each entry counts how many consecutive entries of myPointStack form one group, and each
	 * group normally owns one entry of myMarkerStack, in the same order. invalidateMarkers and
	 * onMarkerChanged walk the three stacks in step, so the counters must add up to the point
	 * stack's size and there must be one marker per counter.
	 */
	Stack<Integer> myPointNavigatorStack = new Stack<Integer>();
	Stack<LatLng> myPointStack = new Stack<LatLng>();
	Stack<Marker> myMarkerStack = new Stack<Marker>();

	/**
	 * The screen position that last produced a point; touch_move measures its movement from here.
	 */
	private float mX, mY;
	/**
	 * Minimum movement in pixels on either axis before a move adds a new point.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private static final int DIALOG_CONVERSIONCHOICE = 11;
	private static final int DIALOG_MAPMODE = 12;
	MenuItem menuItemStopPanning;
	ImageButton searchButton;
	SearchView searchView;
	BitmapDescriptor bitmapDescriptorMarkerDot;
	BitmapDescriptor bitmapDescriptorMarkerDraggable;
	Polyline polyline;
	Polyline polylineInnerBlack;
	PolylineOptions polylineOptions;
	/**
	 * The last submitted query, quoted back in the no-result toast.
	 */
	String searchQueryString = "";
	/**
	 * Used until onResume loads the stored type.
	 */
	int mapType = GoogleMap.MAP_TYPE_HYBRID;
	private GoogleMap mMap;
	private float currentZoomLevelFloat;
	/**
	 * Results of the latest geocoder search; the results dialog and its click listener both index
	 * into this list.
	 */
	private ArrayList<GeoCoderPoint> searchResultListGeoCoderPoint;

	/**
	 * Search intents delivered to the running activity are handled the same way as the launching
	 * intent in onCreate.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String queryAction = intent.getAction();
		if (Intent.ACTION_SEARCH.equals(queryAction)) {
			doSearchWithIntent(intent);
		} else if (Intent.ACTION_VIEW.equals(queryAction)) {
			doViewWithIntent(intent);
		}
	}

	/**
	 * Saves the map view's own state and the measuring flag; only the flag is read back in
	 * onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		mMapView.onSaveInstanceState(outState);
		outState.putBoolean("isContinousMeasuringStarted",
				isContinousMeasuringStarted);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// An empty bundle leaves the flag as it is; otherwise a missing key reads as false.
		if (!savedInstanceState.isEmpty()) {
			isContinousMeasuringStarted = savedInstanceState.getBoolean(
					"isContinousMeasuringStarted", false);
		}
	}

	/**
	 * Display density, set in onCreate and read by getScaledPixelValue; until then it is 1.
	 */
	private static float scale = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView. The overlay lets the map draw under the action bar,
		// which is why setUpMap pads the map's top by the action bar height.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.mainactivity);
		scale = getResources().getDisplayMetrics().density;
		mMapView = (CustomMapView) findViewById(R.id.map);
		// The MapView needs each lifecycle call forwarded; the others are forwarded in onResume,
		// onPause, onDestroy, onLowMemory and onSaveInstanceState.
		mMapView.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this,
				new MyCustomGestureListener());
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#88000000")));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#88000000")));
		actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#88000000")));

		// Initialises the maps library so that BitmapDescriptorFactory and CameraUpdateFactory can
		// be used in setUpMap and later.
		MapsInitializer.initialize(this);

		Intent queryIntent = getIntent();
		String queryAction = queryIntent.getAction();
		if (Intent.ACTION_SEARCH.equals(queryAction)) {
			doSearchWithIntent(queryIntent);
		} else if (Intent.ACTION_VIEW.equals(queryAction)) {
			doViewWithIntent(queryIntent);
		}

		// While measuring, down, move and up events become path points and the gesture detector is
		// bypassed; otherwise only the detector sees the event.
		mMapView.setOnDispatchTouchEventListener(new CustomMapView.OnDispatchTouchEventListener() {

			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				boolean returnVal = true;
				if (isContinousMeasuringStarted == false) {
					returnVal = gestureDetector.onTouchEvent(event);
				} else {
					isTouchedOnEmptyMapArea();
					int action = event.getAction();
					float x = event.getX();
					float y = event.getY();

					switch (action) {
					case MotionEvent.ACTION_CANCEL:

						break;
					case MotionEvent.ACTION_DOWN:
						touch_start(x, y);

						break;

					case MotionEvent.ACTION_MOVE:
						if (isContinousMeasuringStarted) {
							touch_move(x, y);
						}

						break;
					case MotionEvent.ACTION_UP:
						if (isContinousMeasuringStarted) {
							touch_up(x, y);
						}
						break;

					}
					returnVal = isContinousMeasuringStarted;
				}
				return returnVal;
			}
		});

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));

		searchView.setIconifiedByDefault(false);

		// Returning false from both callbacks leaves SearchView its default handling, so a
		// submitted query comes back as an ACTION_SEARCH intent through onNewIntent.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			// Reads the place reference from the SUGGEST_COLUMN_INTENT_DATA_ID column of the
			// suggestion cursor and asks for that place's details; returning true stops SearchView
			// from launching its own intent for the suggestion.
			@Override
			public boolean onSuggestionClick(int position) {
				CursorAdapter cursorAdapter = searchView
						.getSuggestionsAdapter();
				if (cursorAdapter == null) {
					hideSearchView();
				} else {
					Cursor cursor = cursorAdapter.getCursor();
					if (cursor == null) {
						hideSearchView();
					} else {
						int indexReference = cursor
								.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
						String reference = cursor.getString(indexReference);
						// A null or empty reference fetches nothing and leaves the search view
						// open.
						if (reference != null && reference.length() >= 1) {
							connectAndFetchPlaceDetailsByReference(reference);
							hideSearchView();

						}
					}
				}

				return true;
			}
		});

		// onResume calls this again; the mMap null check means that later call only reapplies the
		// map type and zoom.
		setUpMapIfNeeded();
		showFirstComeCrouton();

	}

	/**
	 * Shows the info crouton only while the "isFirstComeCroutonShowed" flag is unset, then stores
	 * the flag so it is not shown again.
	 */
	public void showFirstComeCrouton() {
		SharedPreferences settings = getSharedPreferences(
				"DATABASEINFO", MODE_PRIVATE);
		boolean isFirstComeCroutonShowed = settings.getBoolean(
				"isFirstComeCroutonShowed", false);
		if (isFirstComeCroutonShowed == false) {
			Crouton.makeText(this, "HEDE HEDE", Style.INFO,
					R.id.linearLayoutForCrouton).show();

			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("isFirstComeCroutonShowed", true);
			editor.commit();

		}
	}

	public boolean isTouchedOnEmptyMapArea() {
		return true;
	}

	/**
	 * Reverses onSearchRequested: hides the search field and brings the action bar back.
	 */
	private void hideSearchView() {
		searchView.setVisibility(View.GONE);
		getActionBar().show();
	}

	/**
	 * The listener is attached right after the geocoder object is built; its callbacks close the
	 * wait dialog that doSearchWithQuery opened.
	 */
	public void connectAndFetchSearchListByText(String address) {

		GeoCoderIxvaDex.OnResultReceivedListener onResultReceived = new GeoCoderIxvaDex.OnResultReceivedListener() {

			@Override
			public void onResultReceived(
					ArrayList<GeoCoderPoint> searchResultListGeoCoderPoint_) {
				// The wait and results dialogs may not exist yet, so failures here are only
				// logged.
				try {
					removeDialog(CommonLibrary.DIALOG_KEY_WAIT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// A managed dialog is cached once built, so it is removed here so that
					// onCreateDialog rebuilds it from the new result list.
					removeDialog(CommonLibrary.DIALOG_KEY_SEARCH_RESULTS);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (searchResultListGeoCoderPoint_ != null
						&& searchResultListGeoCoderPoint_.size() > 0) {
					Log.d("Myposition", "onPostExecute SettingsActivity "
							+ searchResultListGeoCoderPoint_.size());
					searchResultListGeoCoderPoint = searchResultListGeoCoderPoint_;
					// A single hit goes straight to the map; two or more go to the chooser dialog.
					if (searchResultListGeoCoderPoint_.size() == 1) {
						hideSearchView();
						GeoCoderPoint geoCoderPoint = searchResultListGeoCoderPoint_
								.get(0);

						showSelectedResultPointOnMap(geoCoderPoint);

					} else {
						showDialog(CommonLibrary.DIALOG_KEY_SEARCH_RESULTS);
					}

				} else {
					Toast.makeText(
							OLD_MainActivity.this,
							getString(R.string.toast_no_result_found)
							+ ": "
							+ searchQueryString + "\n"

							+ getString(R.string.toast_no_result_found_try_again),
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onNetworkFailed(String errorMessage) {
				try {
					removeDialog(CommonLibrary.DIALOG_KEY_WAIT);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Crouton.makeText(OLD_MainActivity.this,
						"Network error, please try again..", Style.ALERT,
						R.id.linearLayoutForCrouton).show();
			}
		};

		GeoCoderIxvaDex geoCoderIxvaDex = new GeoCoderIxvaDex(this,
				address);
		geoCoderIxvaDex.setOnResultReceivedListener(onResultReceived);

	}

	/**
	 * A null details result is reported as a network error; onNetworkFailed does nothing for this
	 * request.
	 */
	public void connectAndFetchPlaceDetailsByReference(String mReference) {

		PlacesDetailsGoogle.OnResultReceivedListener onResultReceivedListener = new PlacesDetailsGoogle.OnResultReceivedListener() {

			@Override
			public void onResultReceived(PlaceDetailsResult placeDetailsResult_) {
				if (placeDetailsResult_ == null) {
					Crouton.makeText(OLD_MainActivity.this,
							"Network error, please try again..", Style.ALERT,
							R.id.linearLayoutForCrouton).show();
				} else {
					GeoCoderPoint geoCoderPoint = PlacesDetailsGoogle
							.getGeoCoderPointFromPlaceDetailsResult(
									OLD_MainActivity.this, placeDetailsResult_);
					showSelectedResultPointOnMap(geoCoderPoint);

				}
			}

			@Override
			public void onNetworkFailed(String errorMessage) {

			}
		};

		new PlacesDetailsGoogle(onResultReceivedListener, mReference);

	}

	@Override
	public void onBackPressed() {

		// Back closes an open search view first and leaves the activity only when the view is
		// hidden.
		if (searchView.getVisibility() == View.VISIBLE) {
			searchView.setVisibility(View.GONE);
			getActionBar().show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mMapView.onResume();

		SharedPreferences settings = getSharedPreferences(
				"DATABASEINFO", MODE_PRIVATE);

		currentZoomLevelFloat = settings.getFloat("currentZoomLevelFloat",
				13.0f);
		// -1 means no type has been stored yet; the boolean "isSatalliteView" key then decides,
		// and when it is also missing it gives the hybrid type.
		mapType = settings.getInt("mapType", -1);
		if (mapType == -1) {
			boolean isSatalliteView = settings
					.getBoolean("isSatalliteView", true);

			if (isSatalliteView) {
				mapType = GoogleMap.MAP_TYPE_HYBRID;
			} else {
				mapType = GoogleMap.MAP_TYPE_NORMAL;
			}
		}

		setUpMapIfNeeded();

	}

	/**
	 * Fetches the map once; each call then applies mapType and currentZoomLevelFloat only where
	 * they differ from the map's current state.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the map view.
			mMap = ((CustomMapView) findViewById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
		if (mMap != null) {
			if (mMap.getMapType() != mapType) {
				mMap.setMapType(mapType);
			}

			if (mMap.getCameraPosition().zoom != currentZoomLevelFloat) {
				mMap.moveCamera(CameraUpdateFactory.zoomTo(currentZoomLevelFloat));
			}

		}

	}

	/**
	 * Loads both marker icons, hooks up the listeners, and creates the first two polylines that
	 * invalidatePolyLines will later remove and replace.
	 */
	private void setUpMap() {

		bitmapDescriptorMarkerDot = BitmapDescriptorFactory
				.fromResource(R.drawable.markerdot);
		bitmapDescriptorMarkerDraggable = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_menu_marker);

		mMap.setMapType(mapType);
		mMap.setMyLocationEnabled(true);
		mMap.setOnMapClickListener(this);
		mMap.setOnMarkerDragListener(this);
		mMap.setOnMarkerClickListener(this);

		// Top padding keeps the map's own controls out from under the overlaid action bar.
		mMap.setPadding(0, getActionBarHeight(OLD_MainActivity.this), 0, 0);
		UiSettings uiSettings = mMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);

		mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

			@Override
			public boolean onMyLocationButtonClick() {
				return false;
			}
		});

		polylineOptions = new PolylineOptions();
		polylineOptions.width(getScaledPixelValue(10));
		polylineOptions.color(Color.GREEN);
		polyline = mMap.addPolyline(polylineOptions);
		// Both start from the same empty options, so invalidatePolyLines has an existing line to
		// remove on its first call.
		polylineInnerBlack = mMap.addPolyline(polylineOptions);

	}

	/**
	 * Falls back to getDipfromPixel(50) when the theme attribute can't be resolved: at density 2
	 * that is (int)(50 * 2 + 0.5) = 100 pixels.
	 */
	public int getActionBarHeight(Context context) {

		int actionBarHeight = getDipfromPixel(50);
		try {
			TypedValue typedValue = new TypedValue();
			context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
					typedValue, true);

			actionBarHeight = getResources().getDimensionPixelSize(
					typedValue.resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actionBarHeight;

	}

	/**
	 * Zoom and type are saved only when a map was obtained, so a run without a map keeps the
	 * values stored earlier.
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		if (mMap != null) {
			currentZoomLevelFloat = mMap.getCameraPosition().zoom;

			SharedPreferences settings = getSharedPreferences("DATABASEINFO", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putFloat("currentZoomLevelFloat", currentZoomLevelFloat);
			editor.putInt("mapType", mapType);
			editor.commit();
		}
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		Crouton.cancelAllCroutons();

		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	private void doSearchWithIntent(Intent queryIntent) {
		String queryString = queryIntent.getStringExtra(SearchManager.QUERY);
		doSearchWithQuery(queryString);
	}

	private void doSearchWithQuery(String queryString) {

		// With no network only a crouton is shown, and the query is not recorded or sent.
		if (CommonLibrary.isNetworkAvailable(this) == false) {
			Crouton.makeText(this, "No internet connection!!", Style.ALERT,
					R.id.linearLayoutForCrouton).show();

		} else {
			if (queryString != null && queryString.length() > 0) {
				searchQueryString = queryString;
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
						OLD_MainActivity.this,
						Constants.getAuthoritySuggestionProvider(this),

						SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
				try {
					// The wait dialog is removed again in the geocoder callbacks or when the
					// results dialog is built.
					showDialog(CommonLibrary.DIALOG_KEY_WAIT);
				} catch (Exception e) {
					e.printStackTrace();
				}

				connectAndFetchSearchListByText(queryString);
			}
		}
	}

	private void doViewWithIntent(Intent intent) {

	}

	/**
	 * Builds the managed dialogs; the search results list is read when the dialog is first built,
	 * so callers remove the dialog before showing it with new results.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d("Myposition", "SettingsActivity onCreateDialog");
		CommonLibrary commonLibrary = new CommonLibrary();
		Dialog resultDialog = null;
		switch (id) {
		case CommonLibrary.DIALOG_INFO:
			resultDialog = commonLibrary.getDIALOG_INFO(OLD_MainActivity.this);
			break;
		case CommonLibrary.DIALOG_HELP:
			resultDialog = commonLibrary.getDIALOG_HELP(OLD_MainActivity.this);
			break;
		case CommonLibrary.DIALOG_KEY_WAIT:
			resultDialog = commonLibrary
					.getDIALOG_KEY_WAIT(OLD_MainActivity.this);
			break;

		case DIALOG_MAPMODE:
			String MAP_MODE_NORMAL = getString(R.string.map_mode_normal);
			String MAP_MODE_SATELLITE = getString(R.string.map_mode_satellite);
			String MAP_MODE_TERRAIN = getString(R.string.map_mode_terrain);
			final CharSequence[] itemsMapMode = { MAP_MODE_NORMAL,
					MAP_MODE_SATELLITE, MAP_MODE_TERRAIN };
			resultDialog = new AlertDialog.Builder(OLD_MainActivity.this)
					.setTitle(getString(R.string.title_select_map_mode))
					.setItems(itemsMapMode,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									// Cases follow itemsMapMode's order; the second entry,
									// labelled satellite, selects the hybrid type like the
									// default.
									switch (item) {
									case 0:
										mapType = GoogleMap.MAP_TYPE_NORMAL;
										break;
									case 1:
										mapType = GoogleMap.MAP_TYPE_HYBRID;
										break;
									case 2:
										mapType = GoogleMap.MAP_TYPE_TERRAIN;
										break;

									}

									// Applied to the map at once and stored right away, so
									// onResume restores the same choice.
									mMap.setMapType(mapType);

									SharedPreferences settings = getSharedPreferences(
											"DATABASEINFO", MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putInt("mapType", mapType);
									editor.commit();

								}
							}).create();
			break;
		case CommonLibrary.DIALOG_KEY_SEARCH_RESULTS:
			// The wait dialog is closed as the results dialog replaces it.
			removeDialog(CommonLibrary.DIALOG_KEY_WAIT);
			CharSequence[] searchResultItems = createSearchResultItems(searchResultListGeoCoderPoint);
			resultDialog = new AlertDialog.Builder(OLD_MainActivity.this)
					.setTitle("Search Results")
					.setItems(searchResultItems,
							mySEARCH_RESULTSOnClickListener).create();
			break;
		}

		return resultDialog;
	}

	/**
	 * The chosen index is looked up in searchResultListGeoCoderPoint, which is valid because
	 * createSearchResultItems builds the labels in that list's order.
	 */
	DialogInterface.OnClickListener mySEARCH_RESULTSOnClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int selectedItemIndex) {

			try {
				removeDialog(CommonLibrary.DIALOG_KEY_WAIT);
				removeDialog(CommonLibrary.DIALOG_KEY_SEARCH_RESULTS);
			} catch (Exception e) {

			}

			GeoCoderPoint geoPointSelected = searchResultListGeoCoderPoint
					.get(selectedItemIndex);

			searchView.setVisibility(View.GONE);
			getActionBar().show();
			showSelectedResultPointOnMap(geoPointSelected);
		}
	};

	/**
	 * Animates to zoom 16 and drops a default marker there; that marker is not pushed onto
	 * myMarkerStack, so it is not part of the measured path.
	 */
	public void showSelectedResultPointOnMap(GeoCoderPoint selectedGeoCoderPoint) {
		LatLng animateToLatLng = new LatLng(selectedGeoCoderPoint.getLatitude(),
				selectedGeoCoderPoint.getLongitude());
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(animateToLatLng,
				16.0f));
		mMap.addMarker(getStandartMarkerOptions(animateToLatLng));

	}

	/**
	 * Labels each point with its address, in list order. A null list gives the single entry "No
	 * Result"; if an address lookup throws, the entries after it stay null.
	 */
	public CharSequence[] createSearchResultItems(
			List<GeoCoderPoint> geoPointList) {
		CharSequence[] retVal = { "No Result" };
		if (geoPointList != null) {
			retVal = new CharSequence[geoPointList.size()];
			try {
				for (int i = 0; i < geoPointList.size(); i++) {

					String currentItem = geoPointList.get(i).getAddress();
					retVal[i] = currentItem;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return retVal;
	}

	/**
	 * Uses the in-layout SearchView in place of the system search dialog and returns true to mark
	 * the request as handled.
	 */
	@Override
	public boolean onSearchRequested() {
		getActionBar().hide();
		searchView.setVisibility(View.VISIBLE);
		searchView.requestFocus();
		return true;
	}

	/**
	 * Send Sms and Share always sit in the action bar; the "Other" submenu holds search, map mode
	 * and the Other screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem menuItemSMS = menu.add(0, MENU_SEND_SMS, Menu.NONE,
				"Send Sms");
		menuItemSMS.setIcon(R.drawable.ic_menu_sms_send);
		menuItemSMS.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem menuItemShare = menu.add(0, MENU_SHARE, Menu.NONE, "Share");
		menuItemShare.setIcon(R.drawable.ic_menu_share);
		menuItemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SubMenu subMenuSaveLoad = menu.addSubMenu(Menu.NONE, MENU_SETTINGS,
				Menu.NONE, "Other");
		subMenuSaveLoad.add(0, MENU_SEARCH, 0, R.string.menu_search).setIcon(
				R.drawable.ic_menu_search);
		subMenuSaveLoad.add(0, MENU_MAP_MODE, 0,
				R.string.menu_toggle_street_satellite).setIcon(
				R.drawable.ic_menu_mapmode);

		subMenuSaveLoad.add(0, MENU_OTHER, 0, R.string.menu_other).setIcon(
				R.drawable.ic_menu_other);

		MenuItem subMenu1Item = subMenuSaveLoad.getItem();
		subMenu1Item.setIcon(R.drawable.ic_menu_preferences);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		int menuItemId = item.getItemId();
		switch (menuItemId) {
		case MENU_SHARE:
		case MENU_SEND_SMS:
		case MENU_SETTINGS:

			break;
		case MENU_MAP_MODE:

			showDialog(DIALOG_MAPMODE);

			break;
		case MENU_OTHER: {
			Intent intentSettingsOther = new Intent(OLD_MainActivity.this,
					OtherActivity.class);
			startActivity(intentSettingsOther);
			break;
		}
		case MENU_SEARCH: {
			onSearchRequested();
			break;
		}

		default:
			returnVal = super.onOptionsItemSelected(item);
			break;
		}

		return returnVal;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INTENT_GALLERYGRID_REQUESTCODE: {
				long rowIdOFPathObject = data.getExtras().getLong(
						"rowIdOFPathObject");
				if (rowIdOFPathObject < 1) {

					break;
				}

				break;
			}

			default:
				break;
			}

		}

	}

	/**
	 * Returns true as soon as any path point projects inside the map view, and false for an empty
	 * path.
	 */
	protected boolean isPointPathVisibleOnMapView() {
		Iterator<LatLng> iterator = myPointStack.iterator();
		boolean retval = false;
		while (iterator.hasNext()) {
			LatLng myGeoPoint = iterator.next();
			if (isGeoPointVisibleOnMapView(myGeoPoint)) {

				retval = true;
				break;
			}
		}
		return retval;
	}

	/**
	 * Projects the point to screen pixels; the bounds are strict, so a point exactly on an edge,
	 * such as x equal to 0 or to the view width, counts as not visible.
	 */
	protected boolean isGeoPointVisibleOnMapView(LatLng geoPoint) {
		boolean isVisible = false;
		if (geoPoint != null) {
			Projection mapViewProjection = mMap.getProjection();

			Point screenPoint = mapViewProjection.toScreenLocation(geoPoint);
			if (screenPoint != null
					&& screenPoint.x > 0
					&& screenPoint.x < mMapView.getWidth()
					&& screenPoint.y > 0
					&& screenPoint.y < mMapView.getHeight()) {
				isVisible = true;
			}
		}

		return isVisible;
	}

	@Override
	public void onMapClick(final LatLng point) {

		Log.d("Myposition", "onMapClick ");

	}

	/**
	 * Converts the touched pixel to a LatLng and starts a new one-point group with its own marker,
	 * then records the pixel as the baseline for touch_move. Does nothing before the map exists.
	 */
	public void touch_start(float x, float y) {

		if (mMap != null) {
			Projection mapViewProjection = mMap.getProjection();

			LatLng geoPointDropped = mapViewProjection
					.fromScreenLocation(new Point((int) x, (int) y));

			processUserInput(geoPointDropped, false);
			mX = x;
			mY = y;

		}
	}

	/**
	 * True from the first moving point of a stroke until touch_up closes that stroke's group.
	 */
	private boolean isContinousMeasuringFirstPointPut = false;

	/**
	 * With the baseline at (100, 100), a move to (102, 103) is ignored because both offsets are
	 * under 4, while a move to (104, 101) has dx = 4, so it adds a point and becomes the new
	 * baseline.
	 */
	public void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

			mX = x;
			mY = y;
			Projection mapViewProjection = mMap.getProjection();
			LatLng geoPointDropped = mapViewProjection
					.fromScreenLocation(new Point((int) mX, (int) mY));
			processUserInput(geoPointDropped, true);

		}

	}

	/**
	 * Acts only when a move opened a group: puts a marker at the release point and adds that point
	 * as the group's last, then clears the flag so the next move starts a new group.
	 */
	public void touch_up(float x, float y) {
		Projection mapViewProjection = mMap.getProjection();

		LatLng geoPointDropped = mapViewProjection
				.fromScreenLocation(new Point((int) x, (int) y));
		if (isContinousMeasuringFirstPointPut) {
			Marker marker = mMap
					.addMarker(getNormalMarkerOptions(geoPointDropped));
			myMarkerStack.add(marker);

			processUserInput(geoPointDropped, true);
			isContinousMeasuringFirstPointPut = false;
		}

	}

	/**
	 * Chooses how map touches are routed, is kept across recreation, and makes trackball events
	 * report as consumed while set.
	 */
	private boolean isContinousMeasuringStarted = false;

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return isContinousMeasuringStarted;
	}

	/**
	 * A tap (isTouchMoving false) makes a one-point group with a marker. Moving points extend one
	 * group: the first pushes 1 with no marker, and each later one increments the top counter.
	 * Example: down, two moves, up gives counters [1, 3], points p0 to p3, and markers at p0 and
	 * p3, the last added by touch_up.
	 */
	public void processUserInput(final LatLng selectedLatLng,
			boolean isTouchMoving) {

		// Each navigator entry counts how many points belong to one marker
		if (isTouchMoving) {
			if (!isContinousMeasuringFirstPointPut) {
				isContinousMeasuringFirstPointPut = true;
				myPointNavigatorStack.push(1);
			} else {
				int counter = myPointNavigatorStack.pop();
				myPointNavigatorStack.push(counter + 1);
			}
		} else {
			myPointNavigatorStack.push(1);

			Marker marker = mMap.addMarker(getNormalMarkerOptions(selectedLatLng));
			myMarkerStack.add(marker);
		}
		myPointStack.push(selectedLatLng);
		invalidatePolyLines();

	}

	/**
	 * Anchor, rotation and icon match the non-draggable branch of changeMarkers, so toggling back
	 * restores this look.
	 */
	public MarkerOptions getNormalMarkerOptions(
			final LatLng selectedLatLng) {
		// The anchor point is specified in the continuous space
		// [0.0, 1.0] x [0.0, 1.0], where (0, 0) is the top-left corner of
		// the image, and (1, 1) is the bottom-right corner.

		MarkerOptions markerOptions = new MarkerOptions()
				.position(selectedLatLng)
				.draggable(false)
				.anchor(0.5f, 0.4f)
				.rotation(180.0f)
				.icon(bitmapDescriptorMarkerDot);

		return markerOptions;

	}

	public MarkerOptions getDraggableMarkerOptions(
			final LatLng selectedLatLng) {
		MarkerOptions markerOptions = new MarkerOptions()
				.position(selectedLatLng)
				.draggable(true);

		return markerOptions;

	}

	public MarkerOptions getStandartMarkerOptions(
			final LatLng selectedLatLng) {
		MarkerOptions markerOptions = new MarkerOptions()
				.position(selectedLatLng).draggable(false);

		return markerOptions;

	}

	public Marker invalidateMarker(final LatLng latLngMarker) {

		Marker marker = mMap.addMarker(getNormalMarkerOptions(latLngMarker));
		return marker;

	}

	/**
	 * Removes the markers from the map but leaves the stack filled; invalidateMarkers clears it
	 * next.
	 */
	private void removeMarkers() {

		Iterator<Marker> iterator = myMarkerStack.iterator();
		while (iterator.hasNext()) {
			Marker marker = iterator.next();

			marker.remove();

		}

	}

	/**
	 * Rebuilds one marker per group at that group's last point by reading the point stack in step
	 * with the counters: counters [1, 3] over p0 to p3 give markers at p0 and p3.
	 */
	public void invalidateMarkers() {
		removeMarkers();
		myMarkerStack.clear();
		Iterator<Integer> iterator = myPointNavigatorStack.iterator();
		Iterator<LatLng> pointIterator = myPointStack.iterator();
		while (iterator.hasNext()) {
			int counter = iterator.next();
			LatLng latLngMarker = null;
			for (int i = 0; i < counter; i++) {
				latLngMarker = pointIterator.next();
			}
			if (latLngMarker != null) {

				Marker marker = invalidateMarker(latLngMarker);
				myMarkerStack.push(marker);
			}
		}

	}

	/**
	 * Rebuilds both lines from every point: a 4 dp black line below (z-index 5) and a 2 dp yellow
	 * line on top (z-index 6).
	 */
	public void invalidatePolyLines() {

		if (mMap != null) {
			PolylineOptions polylineOptionsInnerBlack = new PolylineOptions();
			polylineOptionsInnerBlack.width(getScaledPixelValue(4));
			polylineOptionsInnerBlack.color(Color.BLACK);
			polylineOptionsInnerBlack.zIndex(5);

			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.width(getScaledPixelValue(2));
			polylineOptions.color(Color.YELLOW);
			polylineOptions.zIndex(6);

			Iterator<LatLng> pointIterator = myPointStack.iterator();
			while (pointIterator.hasNext()) {
				LatLng latLngPoint = pointIterator.next();
				polylineOptions.add(latLngPoint);
				polylineOptionsInnerBlack.add(latLngPoint);
			}
			Polyline polylineTemp = polyline;
			Polyline polylineTempInnerBlack = polylineInnerBlack;
			// The old black line goes before its replacement is added, while the old yellow line
			// goes only after its replacement exists; both need the lines made in setUpMap to
			// exist first.
			polylineTempInnerBlack.remove();
			polylineInnerBlack = mMap.addPolyline(polylineOptionsInnerBlack);
			polyline = mMap.addPolyline(polylineOptions);
			polylineTemp.remove();
		}

	}

	/**
	 * Switches every path marker between a draggable pin anchored at its bottom centre and the
	 * upright-flipped dot used by getNormalMarkerOptions.
	 */
	public void changeMarkers(boolean isDraggable) {
		Iterator<Marker> markers = myMarkerStack.iterator();
		while (markers.hasNext()) {
			Marker marker = markers.next();
			marker.setDraggable(isDraggable);
			if (isDraggable) {
				marker.setIcon(bitmapDescriptorMarkerDraggable);
				marker.setAnchor(0.5f, 1.0f);
				marker.setRotation(0.0f);
			} else {
				marker.setIcon(bitmapDescriptorMarkerDot);
				marker.setAnchor(0.5f, 0.4f);
				marker.setRotation(180.0f);
			}
		}
	}

	/**
	 * Removes only the top marker; its points and counter stay in the other stacks.
	 */
	public void deleteLastMarker() {

		if (!myMarkerStack.isEmpty()) {
			Marker marker = myMarkerStack.pop();
			marker.remove();

		}

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker markerDragEnd) {
		Log.d("Myposition", "markerDragEnd=" + markerDragEnd.getId());
		onMarkerChanged(markerDragEnd);

	}

	/**
	 * Pops groups from the top and inserts each at index 0 of the temporary stacks, which keeps
	 * the original order. Every point in the dragged marker's group takes the marker's new
	 * position: with counters [1, 3], dragging the second marker moves all three points of that
	 * stroke onto it.
	 */
	private void onMarkerChanged(Marker markerDrag) {
		Stack<Marker> myMarkerStackTEMP = new Stack<Marker>();
		Stack<Integer> myPointNavigatorStackTEMP = new Stack<Integer>();
		Stack<LatLng> myPointStackTEMP = new Stack<LatLng>();

		while (myPointNavigatorStack.isEmpty() != true) {
			int counter = myPointNavigatorStack.pop();
			// Popping from myMarkerStack relies on one marker per counter; an empty marker stack
			// throws EmptyStackException.
			myPointNavigatorStackTEMP.add(0, counter);
			Marker marker = myMarkerStack.pop();
			Log.d("Myposition", "markerDragged.getId()==marker.getId() "
					+ marker.getId());
			myMarkerStackTEMP.add(0, marker);

			for (int i = 0; i < counter; i++) {
				LatLng latLngPoint = myPointStack.pop();

				if (markerDrag.getId().equals(marker.getId())) {
					myPointStackTEMP.add(0, markerDrag.getPosition());
					Log.d("Myposition",
							"markerDragged.getId()==marker.getId() "
									+ markerDrag.getId());
				} else {
					myPointStackTEMP.add(0, latLngPoint);

				}
			}

		}
		myMarkerStack = myMarkerStackTEMP;
		myPointNavigatorStack = myPointNavigatorStackTEMP;
		myPointStack = myPointStackTEMP;

		invalidatePolyLines();
	}

	@Override
	public void onMarkerDrag(Marker markerDragged) {
		// Runs on every drag step, so the polylines follow the marker while it moves.
		onMarkerChanged(markerDragged);

	}

	/**
	 * Returning true marks the click as handled, so the map skips its default marker click
	 * behaviour.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.d("Myposition", "onMarkerClick=" + marker.getId());
		return true;
	}

	/**
	 * Multiplies by display density and rounds to nearest: 50 at density 1.5 gives (int)(75.5) =
	 * 75.
	 */
	public int getDipfromPixel(int pixel) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (pixel * scale + 0.5f);

	}

	/**
	 * Divides by one million: 41008000 gives 41.008.
	 */
	public static double convertMicroDegreesToDegrees(int microDegreesLatitude) {
		return microDegreesLatitude / 1e6;

	}

	/**
	 * Multiplies by one million and truncates toward zero, so 41.0080009 gives 41008000.
	 */
	public static int convertDegreesToMicroDegrees(double degreesLatitude) {
		return (int) (degreesLatitude * 1e6);

	}

	/**
	 * Encodes the bitmap into memory with the given format and quality and returns the encoded
	 * bytes.
	 */
	public byte[] getBitmaptoByte(Bitmap mBitmap,
			Bitmap.CompressFormat compressformat, int quality) {
		byte[] screenShotImageBuffer = null;
		ByteArrayOutputStream screenShotImageOutputStream = new ByteArrayOutputStream();
		mBitmap.compress(compressformat, quality, screenShotImageOutputStream);

		screenShotImageBuffer = screenShotImageOutputStream.toByteArray();

		return screenShotImageBuffer;
	}

	/**
	 * Uses the static density set in onCreate: 10 at density 2 gives (int)(20.5) = 20.
	 */
	public int getScaledPixelValue(int dip) {
		int dipNew = (int) (dip * scale + 0.5f);
		return dipNew;
	}

	/**
	 * Every callback returns false, so the detector consumes nothing; only a single tap has an
	 * effect.
	 */
	public class MyCustomGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			Log.d("Myposition", "onSingleTapUp");
			float x = event.getX();
			float y = event.getY();
			// In measuring mode touches bypass the detector, so a tap here outside that mode adds
			// a one-point group with a marker.
			if (isContinousMeasuringStarted == false) {
				touch_start(x, y);
			}

			return false;
		}

	}
}
