/*
 * Shows a map on which the user searches for places, long-presses to drop a marker and shares a
 * position, either as text through the SMS app or as a map snapshot handed to another activity.
 * Map touches pass through a gesture detector, search runs through the geocoder library or a
 * place-details lookup, and each result becomes a single replaceable marker. A measured path is
 * kept in three parallel stacks (points, group counts, markers) that are redrawn as two stacked
 * polylines and can be restored from a serialized PathObject. Zoom and map type are stored in the
 * "DATABASEINFO" preferences on pause and read back on resume. A Play services client connects in
 * onStart and disconnects in onStop, and is used to centre the map on the device's position.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.SearchView.OnSuggestionListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixvadex.geocoderlibrary.GeoCoderIxvaDex;
import com.ixvadex.geocoderlibrary.PlacesDetailsGoogle;
import com.ixvadex.geocoderlibrary.pojo.GeoCoderPoint;
import com.ixvadex.geocoderlibrary.pojo.PlaceDetailsResult;
import android.util.Log;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import ixvadex.MapsRuler.PathObject;

public class MainActivity extends ActivityAbstractAds implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Carrier codes travel as the "carrier" extra to the screenshot activity and tell it how to
	 * send; prepareSms handles the plain-text case without them.
	 */
	static final int CARRIER_SMS = 1;
	static final int CARRIER_EMAILMMS = 2;
	static final int CARRIER_SMS_WITHMAPSLINK = 3;

	/**
	 * Dialog ids must stay distinct from the CommonLibrary dialog ids handled in
	 * onCreateDialog. They share a namespace, while the menu ids do not.
	 */
	private static final int DIALOG_SMSCHOICE = 4;
	private static final int DIALOG_MAPMODE = 12;

	/**
	 * Request code for the gallery grid; onActivityResult does not check it.
	 */
	private static final int INTENT_GALLERYGRID_REQUESTCODE = 1;

	/**
	 * Passed to GooglePlayServicesUtil.getErrorDialog so a resolution started from that dialog
	 * reports back with this request code.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	// Menu Constants
	private static final int MENU_CLEAR = 1;
	private static final int MENU_SEND_SMS = 6;
	private static final int MENU_SHARE = 5;
	private static final int MENU_SETTINGS = 7;
	private static final int MENU_SLIDE_MENU = 8;
	private static final int MENU_MAP_MODE = 14;
	private static final int MENU_SEARCH = 13;

	private static final int MENU_OTHER = 18;

	GoogleApiClient mGoogleApiClient;

	/**
	 * Set in onConnected. setDeviceLocation checks it so that no fused-location call is made
	 * before the client is connected.
	 */
	private boolean isPlayLocationServicesConnected = false;

	/**
	 * Each entry counts how many consecutive points in myPointStack form one group. A tap pushes
	 * 1, and continuous input adds 1 to the top entry. The entries must add up to at most
	 * myPointStack.size(), or invalidateMarkers runs past the end of the point iterator.
	 */
	Stack<Integer> myPointNavigatorStack = new Stack<Integer>();// stack for measurement points
	/**
	 * Every point of the measured path, in order; both polylines are drawn from it.
	 */
	Stack<LatLng> myPointStack = new Stack<LatLng>();
	/**
	 * Markers on the map for the path, one for the last point of each group in
	 * myPointNavigatorStack.
	 */
	Stack<Marker> myMarkerStack = new Stack<Marker>();

	/**
	 * Written by the snapshot callback and read by the background task, so it must be set before
	 * that task runs.
	 */
	Bitmap bitmapScreenShot;
	/**
	 * Long-press and search results each keep at most one marker; addMarkerAndAnimateByLatLng
	 * removes the old one before adding the new one.
	 */
	Marker markerLongPressSelected;
	Marker markerSearchResult;
	/** Google Map **/
	private GoogleMap mMap;
	private com.ixvadex.maps.view.CustomMapView mMapView;

	/**
	 * Always hold a live or removed polyline once setUpMap has run, because invalidatePolyLines
	 * calls remove on both without a null check.
	 */
	Polyline polyline;
	Polyline polylineInnerBlack;
	PolylineOptions polylineOptions;

	/**
	 * Last submitted query, kept so the no-result toast can repeat it.
	 */
	String searchQueryString = "";
	private ArrayList<GeoCoderPoint> searchResultListGeoCoderPoint;
	/**
	 * Position chosen for sharing, written on the UI thread before the snapshot task runs and read
	 * by its background step and by onPostExecute.
	 */
	Double roundedLat;
	Double roundedLng;
	/**
	 * Zoom applied by zoomToLocation. It is read from preferences in onResume, default 15, and
	 * written back in onPause.
	 */
	private float currentZoomLevelFloat;
	/**
	 * Overwritten in onResume from preferences, so this initial value only applies until the first
	 * resume.
	 */
	int mapType = GoogleMap.MAP_TYPE_HYBRID;
	private DbAdapter dbadapter;

	boolean isEditingPath = false;
	private boolean isContinousMeasuringStarted = false;
	private boolean isContinousMeasuringFirstPointPut = false;
	private GestureDetector gestureDetector;
	/**
	 * Display density used by getScaledPixelValue; stays 1 until onCreate reads the real density.
	 */
	private static float scale = 1;

	MenuItem menuItemStopPanning;

	SearchView searchView;

	ImageButton searchButton;

	private static final int MENU_IMPORT = 12;
	private static final int MENU_DISK = 9;
	private static final int MENU_DISK_SAVE = 10;
	private static final int MENU_DISK_LOAD = 11;

	private static final int MENU_DELETE = 15;
	private static final int MENU_DELETE_ALL = 16;
	private static final int MENU_STOP_PANNING = 17;

	private static final int MENU_EDIT_MARKER = 19;
	BitmapDescriptor bitmapDescriptorMarkerDot;
	BitmapDescriptor bitmapDescriptorMarkerDraggable;

	private static final int DIALOG_CONVERSIONCHOICE = 11;

	/**
	 * Once true, device-location fixes no longer move the camera, so a restored path view is not
	 * replaced by the user's position.
	 */
	boolean isMapLoadingFromSavedData;
	boolean isGooglePlayServicesAvailable;
	Double lat;

	/**
	 * "which" is the index of the tapped row, which matches the order of
	 * searchResultListGeoCoderPoint because createSearchResultItems built the rows from that list.
	 */
	DialogInterface.OnClickListener mySEARCH_RESULTSOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Failures while removing dialogs are ignored so the chosen result is still shown.
			try {
				removeDialog(CommonLibrary.DIALOG_KEY_WAIT);
				removeDialog(CommonLibrary.DIALOG_KEY_SEARCH_RESULTS);
			} catch (Exception e) {
			}
			GeoCoderPoint geoPointSelected = searchResultListGeoCoderPoint.get(which);
			searchView.setVisibility(View.GONE);
			getActionBar().show();
			markerSearchResult = addMarkerAndAnimateByGeoCoderPoint(geoPointSelected);
		}
	};

	/*
	 * Whenever the activity is created,onCreate() is called
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView. The overlay action bar lets the
		// map draw beneath it, and setUpMap offsets the map by the bar height through padding.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.mainactivity);
		scale = getResources().getDisplayMetrics().density;
		mMapView = (com.ixvadex.maps.view.CustomMapView) findViewById(R.id.map);
		// MapView needs each lifecycle call forwarded. onResume, onPause, onDestroy, onLowMemory
		// and onSaveInstanceState do the same below.
		mMapView.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, new MyCustomGestureListener());

		dbadapter = new DbAdapter(this);
		dbadapter.open();
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		// Translucent black bars, so the map stays partly visible under the overlay action bar.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
		actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));

		// Initializes the Maps API so BitmapDescriptorFactory can be used in setUpMap.
		MapsInitializer.initialize(this);

		Intent intent = getIntent();
		String action = intent.getAction();
		// A search intent that launched the activity is handled the same way as one delivered
		// later through onNewIntent.
		if (Intent.ACTION_SEARCH.equals(action)) {
			doSearchWithIntent(intent);
		} else if (Intent.ACTION_VIEW.equals(action)) {

		}

		// Every touch on the map view is fed to the gesture detector; in practice only long-press
		// leads to an action (see MyCustomGestureListener).
		mMapView.setOnDispatchTouchEventListener(new com.ixvadex.maps.view.CustomMapView.OnDispatchTouchEventListener() {

			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) findViewById(R.id.searchView);
		// Assumes current activity is the searchable activity
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false); // Do not iconify the widget;
													// expand it by default
		searchView.setOnQueryTextListener(new OnQueryTextListener() {

			// Returning false leaves submission to SearchView's default, which sends an
			// ACTION_SEARCH intent that onNewIntent handles.
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		searchView.setOnSuggestionListener(new OnSuggestionListener() {

			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			// Returning true stops SearchView from launching its own intent. The place reference
			// is read from the suggestion cursor's current row. An empty reference leaves the
			// search view open and starts no lookup.
			@Override
			public boolean onSuggestionClick(int position) {
				CursorAdapter cursorAdapter = searchView.getSuggestionsAdapter();

				if (cursorAdapter == null) {
					hideSearchView();
				} else {
					Cursor cursor = cursorAdapter.getCursor();
					if (cursor == null) {
						hideSearchView();
					} else {
						String reference = cursor.getString(cursor.getColumnIndex("suggest_intent_data_id"));
						if (reference != null && reference.length() >= 1) {
							connectAndFetchPlaceDetailsByReference(reference);
							hideSearchView();
						}
					}
				}
				return true;
			}
		});
		setUpMapIfNeeded();

		showFirstComeCrouton();
		// Stored once; onStart and onStop connect and disconnect the client only when the services
		// were available at creation.
		isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
		mGoogleApiClient = buildGooglePlayServices();
		// Only the non-pro build wires up the banner; the listener only logs a successful load.
		if (!Constants.isProVersion(getApplicationContext())) {
			AdView adView = (AdView) findViewById(R.id.adsBanner);
			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					Log.d("Myposition", "Thermometer onAdLoaded");
				}

				@Override
				public void onAdFailedToLoad(int errorcode) {
				}

			});
			initComponentsAdsRelated_PLAYSERVICES(adView);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isGooglePlayServicesAvailable) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	protected void onStop() {
		if (isGooglePlayServicesAvailable) {
			mGoogleApiClient.disconnect();
		}
		super.onStop();
	}

	/**
	 * The client asks for the location API and reports back to this activity through onConnected,
	 * onConnectionSuspended and onConnectionFailed.
	 */
	private GoogleApiClient buildGooglePlayServices() {
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
		builder.addApi(LocationServices.API);
		builder.addConnectionCallbacks(this);
		builder.addOnConnectionFailedListener(this);
		GoogleApiClient googleApiClient = builder.build();
		return googleApiClient;
	}

	/**
	 * Shows the intro message only until the "isFirstComeCroutonShowed" flag has been written;
	 * from then on this does nothing.
	 */
	public void showFirstComeCrouton() {
		SharedPreferences settings = getSharedPreferences("DATABASEINFO", MODE_PRIVATE);
		boolean isFirstComeCroutonShowed = settings.getBoolean("isFirstComeCroutonShowed", false);
		if (!isFirstComeCroutonShowed) {
			Crouton.makeText(this, R.string.FirstComeCrouton, Style.INFO, R.id.linearLayoutForCrouton).show();
			Editor editor = settings.edit();
			editor.putBoolean("isFirstComeCroutonShowed", true);
			editor.commit();
		}
	}

	/**
	 * Always true.
	 */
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
	 * Marker kinds for addMarkerAndAnimateByLatLng; each kind has its own single marker slot.
	 */
	public static final int typeMarkerLongPressed = 2;
	public static final int typeMarkerSearch = 1;

	/**
	 * Make a connection to server and fetch search result, creates dialog
	 * 
	 * @param query
	 *            the query string
	 */
	public void connectAndFetchSearchListByText(String query) {

		// Results arrive through the listener. One result becomes a marker at once, several open a
		// choice dialog, and none shows a toast. A network failure only closes the wait dialog and
		// shows an alert.
		new GeoCoderIxvaDex(this, query).setOnResultReceivedListener(new com.ixvadex.geocoderlibrary.GeoCoderIxvaDex.OnResultReceivedListener() {

			@Override
			public void onResultReceived(ArrayList<GeoCoderPoint> searchResultListGeoCoderPoint) {
				try {
					removeDialog(CommonLibrary.DIALOG_KEY_WAIT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					removeDialog(CommonLibrary.DIALOG_KEY_SEARCH_RESULTS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (searchResultListGeoCoderPoint != null && searchResultListGeoCoderPoint.size() > 0) {
					Log.d("Myposition", "onPostExecute SettingsActivity " + searchResultListGeoCoderPoint.size());
					// Stored on the activity because onCreateDialog and the results click listener
					// both read the list later.
					MainActivity.this.searchResultListGeoCoderPoint = searchResultListGeoCoderPoint;
					if (searchResultListGeoCoderPoint.size() == 1) {
						// search result is only one at size(0)
						hideSearchView();
						GeoCoderPoint geoCoderPoint = searchResultListGeoCoderPoint.get(0);
						markerSearchResult = addMarkerAndAnimateByGeoCoderPoint(geoCoderPoint);
					} else {
						// The results dialog is removed above before it is shown, so onCreateDialog
						// rebuilds its items from the new result list every time.
						showDialog(CommonLibrary.DIALOG_KEY_SEARCH_RESULTS);
					}
				} else {
					// show no result
					Toast.makeText(MainActivity.this, getString(R.string.toast_no_result_found) + ": " + searchQueryString + "\n" + getString(R.string.toast_no_result_found_try_again), Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onNetworkFailed(String errorMessage) {
				try {
					removeDialog(CommonLibrary.DIALOG_KEY_WAIT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// show no network connection
				Crouton.makeText(MainActivity.this, "Network error, please try again..", Style.ALERT, R.id.linearLayoutForCrouton).show();
			}
		});

	}

	/*
	 * Called when user selects a place from autocomplete suggestions. So, make
	 * a place details request to server using given reference. Creates a marker
	 * to this place
	 */
	public void connectAndFetchPlaceDetailsByReference(String reference) {

		// A null result counts as a network error. Otherwise the place details are turned into a
		// GeoCoderPoint and shown as the search marker.
		PlacesDetailsGoogle.OnResultReceivedListener onResultReceivedListener = new PlacesDetailsGoogle.OnResultReceivedListener() {

			@Override
			public void onResultReceived(PlaceDetailsResult placeDetailsResult) {
				if (placeDetailsResult == null) {
					// show network error
					Crouton.makeText(MainActivity.this, "Network error, please try again..", Style.ALERT, R.id.linearLayoutForCrouton).show();
				} else {
					GeoCoderPoint geoCoderPoint = PlacesDetailsGoogle.getGeoCoderPointFromPlaceDetailsResult(MainActivity.this, placeDetailsResult);
					markerSearchResult = addMarkerAndAnimateByGeoCoderPoint(geoCoderPoint);
				}
			}

			@Override
			public void onNetworkFailed(String errorMessage) {

			}
		};
		// Creating the lookup object is enough to start it; the result comes back through the
		// listener.
		new PlacesDetailsGoogle(onResultReceivedListener, reference);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		if (Intent.ACTION_SEARCH.equals(action)) {
			doSearchWithIntent(intent);
		} else if (Intent.ACTION_VIEW.equals(action)) {

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		mMapView.onSaveInstanceState(outState);
		// Only the measuring flag is saved here; the map view saves its own state into the same
		// bundle.
		outState.putBoolean("isContinousMeasuringStarted", isContinousMeasuringStarted);
		super.onSaveInstanceState(outState);
	}
	

	/**
	 * Android activity life cycle method OnRestoreInstanceState
	 * restore all the parameters of map if activity is restarted or resumed
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A "pathObject" byte array, when present and readable, restores the whole path. It also
		// sets isMapLoadingFromSavedData so the device location does not pan the camera away
		// afterwards.
		if (!savedInstanceState.isEmpty()) {
			isContinousMeasuringStarted = savedInstanceState.getBoolean("isContinousMeasuringStarted", false);

			byte[] pathObjectBinary = savedInstanceState.getByteArray("pathObject");
			PathObject pathObject = getPathObjectFromBinary(pathObjectBinary);
			if (pathObject != null) {
				isMapLoadingFromSavedData = true;
				loadMapStateFromPathObject(pathObject);
			}
		}
	}

	public void pressedStopPanningButton() {
	}

	/**
	 * Android activity life cycle method onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		SharedPreferences settings = getSharedPreferences("DATABASEINFO", MODE_PRIVATE);
		// Defaults are 15 for zoom and -1 for map type. The -1 means no type was stored, and the
		// older satellite flag, default true, then picks hybrid or normal.
		currentZoomLevelFloat = settings.getFloat("currentZoomLevelFloat", 15);
		mapType = settings.getInt("mapType", -1);
		if (mapType == -1) {
			boolean isSatalliteView = settings.getBoolean("isSatalliteView", true);
			if (isSatalliteView) {
				mapType = GoogleMap.MAP_TYPE_HYBRID;
			} else {
				mapType = GoogleMap.MAP_TYPE_NORMAL;
			}
		}
		// Runs again on every resume, so a map type changed while paused is applied to the
		// existing map.
		setUpMapIfNeeded();

	}

	/**
	 * Gets the map from the map view and sets it up if it has not been set up
	 * yet, then applies the current map type.
	 */
	private void setUpMapIfNeeded() {
		// mMap is null until the view has a map; setUpMap runs only the first time one is
		// obtained.
		if (mMap == null) {
			mMap = ((com.ixvadex.maps.view.CustomMapView) findViewById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
		if (mMap != null && mMap.getMapType() != mapType) {
			mMap.setMapType(mapType);
		}
	}

	/**
	 * The centre is set at once and the zoom is then animated to currentZoomLevelFloat; with no
	 * map this does nothing.
	 */
	private void zoomToLocation(LatLng latLng) {
		if (mMap != null) {
			CameraUpdate cameraUpdateZoom = CameraUpdateFactory.zoomTo(currentZoomLevelFloat);
			CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
			mMap.moveCamera(center);
			mMap.animateCamera(cameraUpdateZoom);
		}
	}

	/**
	 * Sets the marker icons, map type, listeners, padding and the initial
	 * polylines.
	 * <p>
	 * This should only be called once and when we are sure that {@link #mMap}
	 * is not null.
	 */
	private void setUpMap() {
		bitmapDescriptorMarkerDot = BitmapDescriptorFactory.fromResource(R.drawable.markerdot);
		bitmapDescriptorMarkerDraggable = BitmapDescriptorFactory.fromResource(R.drawable.ic_menu_marker);
		mMap.setMapType(mapType);
		mMap.setMyLocationEnabled(true);
		mMap.setOnMapClickListener(this);
		mMap.setOnMarkerDragListener(this);
		mMap.setOnMarkerClickListener(this);
		// Top padding equals the action bar height and bottom padding the smart banner height, so
		// map controls and the camera centre sit between the overlay bar and the ad.
		int heightPixelsAds = AdSize.SMART_BANNER.getHeightInPixels(this);
		mMap.setPadding(0, getActionBarHeight(this), 0, heightPixelsAds);
		UiSettings uiSettings = mMap.getUiSettings();

		uiSettings.setZoomControlsEnabled(false);
		// Returning false keeps the default behaviour of centring on the device location.
		mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

			@Override
			public boolean onMyLocationButtonClick() {
				return false;
			}
		});
		// Two empty placeholder lines are added so invalidatePolyLines always has an old polyline
		// to remove. Their green style is replaced on the first redraw.
		polylineOptions = new PolylineOptions();

		polylineOptions.width(getScaledPixelValue(10));
		polylineOptions.color(Color.GREEN);

		polyline = mMap.addPolyline(polylineOptions);
		polylineInnerBlack = mMap.addPolyline(polylineOptions);

	}

	/**
	 * Falls back to 50 scaled by density (75 px at density 1.5) when the theme's actionBarSize
	 * cannot be resolved.
	 */
	public int getActionBarHeight(Context context) {
		int actionBarheight = getDipfromPixel(50);
		try {
			TypedValue tv = new TypedValue();
			context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
			actionBarheight = getResources().getDimensionPixelSize(tv.resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actionBarheight;
	}

	/**
	 * Android activity life cycle method onPause saves all the parameters in
	 * SharedPreferences like zoom level, satellite or normal view!
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		// Zoom and map type are only saved once a map exists, so pausing before setup keeps the
		// earlier stored values.
		if (mMap != null) {
			currentZoomLevelFloat = mMap.getCameraPosition().zoom;
			SharedPreferences settings = getSharedPreferences("DATABASEINFO", MODE_PRIVATE);
			Editor editor = settings.edit();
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
		// Closes the adapter opened in onCreate; the snapshot task uses it and must finish before
		// this.
		dbadapter.close();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	/**
	 * The query comes from the SearchManager.QUERY extra; a missing extra arrives as null and is
	 * ignored by doSearchWithQuery.
	 */
	private void doSearchWithIntent(Intent queryIntent) {
		String queryString = queryIntent.getStringExtra(SearchManager.QUERY);
		doSearchWithQuery(queryString);
	}

	private void doSearchWithQuery(String queryString) {
		// With no network, nothing is searched and an alert is shown. A null or empty query does
		// nothing. Otherwise the query is remembered, the wait dialog shown, and the request
		// started.
		if (!CommonLibrary.isNetworkAvailable(this)) {

			Crouton.makeText(this, "No internet connection!!", Style.ALERT, R.id.linearLayoutForCrouton).show();
		} else {
			if (queryString != null && queryString.length() > 0) {
				searchQueryString = queryString;
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, Constants.getAuthoritySuggestionProvider(this), SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
				try {
					showDialog(CommonLibrary.DIALOG_KEY_WAIT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				connectAndFetchSearchListByText(queryString);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d("Myposition", "SettingsActivity onCreateDialog");
		final CharSequence[] items;
		Dialog dialogReturn = null;

		// Supplies the shared dialogs whose ids share a namespace with the local ones.
		CommonLibrary commonLibrary = new CommonLibrary();

		switch (id) {
		case DIALOG_MAPMODE:
			String map0 = getString(R.string.map_mode_normal);
			String map1 = getString(R.string.map_mode_satellite);
			String map2 = getString(R.string.map_mode_terrain);

			items = new CharSequence[] { map0, map1, map2 };

			AlertDialog alertDialogMapMode = new AlertDialog.Builder(this).setTitle(getString(R.string.title_select_map_mode)).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// Row order maps to type: 0 normal, 1 hybrid (shown as "satellite"), 2
					// terrain. The choice is applied at once and stored so onResume picks it up.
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

					default:
						break;
					}

					mMap.setMapType(mapType);
					SharedPreferences settings = getSharedPreferences("DATABASEINFO", MODE_PRIVATE);
					Editor editor = settings.edit();
					editor.putInt("mapType", mapType);
					editor.commit();
				}

			}).create();

			dialogReturn = alertDialogMapMode;
			break;

		case DIALOG_SMSCHOICE:
			String link1 = getString(R.string.dialog_options_google_maps_link);
			String link2 = getString(R.string.dialog_options_map_screenshot_link);
			String link3 = getString(R.string.dialog_options_both_links);

			items = new CharSequence[] { link1, link2, link3 };

			AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.title_select_sms_content)).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// Row 0 sends text only. Row 1 sends a map snapshot with CARRIER_SMS, and row
					// 2 a snapshot with CARRIER_SMS_WITHMAPSLINK; both snapshot rows go through
					// the background task.
					switch (item) {
					case 0:
						prepareSms();
						break;
					case 1:
						proceedToFingerTouchActivity(CARRIER_SMS);
						break;
					case 2:
						proceedToFingerTouchActivity(CARRIER_SMS_WITHMAPSLINK);
						break;

					default:
						break;
					}
				}

			}).create();

			dialogReturn = alertDialog;
			break;
		case CommonLibrary.DIALOG_INFO:
			dialogReturn = commonLibrary.getDIALOG_INFO(this);
			break;
		case CommonLibrary.DIALOG_HELP:
			dialogReturn = commonLibrary.getDIALOG_HELP(this);
			break;
		case CommonLibrary.DIALOG_KEY_WAIT:
			dialogReturn = commonLibrary.getDIALOG_KEY_WAIT(this);
			break;
		case CommonLibrary.DIALOG_KEY_WAIT_NO_CANCEL:
			dialogReturn = commonLibrary.getDIALOG_KEY_WAIT_NO_CANCEL(this);
			break;
		// Built from whatever list is current when the dialog is created; a null list yields a
		// single "No Result" row.
		case CommonLibrary.DIALOG_KEY_SEARCH_RESULTS:
			removeDialog(CommonLibrary.DIALOG_KEY_WAIT);
			final CharSequence[] items2 = createSearchResultItems(searchResultListGeoCoderPoint);
			AlertDialog alertDialog2 = new AlertDialog.Builder(this).setTitle("Search Results").setItems(items2, mySEARCH_RESULTSOnClickListener).create();
			dialogReturn = alertDialog2;
			break;

		default:
			break;
		}

		return dialogReturn;
	}

	// Open a Messaging window with accurate GPS coordinates after copying them
	// to clipboard
	protected void prepareSms() {
		// The toast is shown first, and the position is then chosen from the sources in
		// getWhichGeoPointSourceSelectedToSend. A null choice would keep the previous roundedLat
		// and roundedLng.
		Toast.makeText(MainActivity.this, getString(R.string.toast_message_copied_clipboard), Toast.LENGTH_LONG).show();

		LatLng secilenLatLng = getWhichGeoPointSourceSelectedToSend();
		if (secilenLatLng != null) {
			roundedLat = secilenLatLng.latitude;
			roundedLng = secilenLatLng.longitude;
		}

		GeoInfo geoinfo = new GeoInfo(this);
		String sms_body = geoinfo.getEmailSmsMyPositionString(roundedLat, roundedLng);

		ClipboardManager clipboard = (android.text.ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(sms_body);

		// An empty "smsto" recipient opens the messaging app with no number, with the body passed
		// as "sms_body". If no app handles the intent, a toast is shown instead.
		Uri uri = Uri.fromParts("smsto", "", null);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
		sendIntent.putExtra("sms_body", sms_body);
		try {
			startActivity(sendIntent);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(this, "There is no Activity found to handle this action.", Toast.LENGTH_SHORT).show();
			anfe.printStackTrace();
		}

	}
	

	/**
	 * Converts the geocoder result to a LatLng and shows it as the single search marker.
	 */
	public Marker addMarkerAndAnimateByGeoCoderPoint(GeoCoderPoint selectedGeoCoderPoint) {
		LatLng animateToLatLng = new LatLng(selectedGeoCoderPoint.getLatitude(), selectedGeoCoderPoint.getLongitude());
		Marker marker = addMarkerAndAnimateByLatLng(animateToLatLng, typeMarkerSearch);
		return marker;
	}

	public Marker addMarkerAndAnimateByLatLng(LatLng latLng, int typeMarker) {
		// The camera always animates to zoom 16 on the point, even for a marker type that is not
		// recognized. An unknown type adds no marker and returns null.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		Marker markerReturned = null;
		if (typeMarker == typeMarkerLongPressed) {
			MarkerOptions markerOptions = getMarkerOptionsStandart(latLng);
			if (markerLongPressSelected != null) {
				markerLongPressSelected.remove();
			}
			markerLongPressSelected = mMap.addMarker(markerOptions);
			markerReturned = markerLongPressSelected;
		} else if (typeMarker == typeMarkerSearch) {
			MarkerOptions markerOptions = getMarkerOptionsSearched(latLng);
			if (markerSearchResult != null) {
				markerSearchResult.remove();
			}
			markerSearchResult = mMap.addMarker(markerOptions);
			markerReturned = markerSearchResult;
		}

		return markerReturned;
	}

	/*
	 * Creates items for a dialog. This is used when search returns multiple
	 * results. All the results will be added to this dialog so that user can
	 * select the one which he wants
	 */
	public CharSequence[] createSearchResultItems(List<GeoCoderPoint> geoPointList) {
		// A null list gives one placeholder row. If reading an address fails part way, the
		// remaining rows stay null.
		CharSequence[] items = { "No Result" };

		if (geoPointList != null) {
			items = new CharSequence[geoPointList.size()];

			try {
				for (int i = 0; i < geoPointList.size(); i++) {
					String address = geoPointList.get(i).getAddress();
					items[i] = address;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	@Override
	public boolean onSearchRequested() {
		// Returning true tells the system the request was handled, so it does not open its own
		// search UI; the inline search field is shown instead.
		getActionBar().hide();
		searchView.setVisibility(View.VISIBLE);
		searchView.requestFocus();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem itemSearch = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.menu_search);
		itemSearch.setIcon(R.drawable.ic_menu_search);
		// Search is always shown in the action bar; every other command sits in the "Other"
		// submenu, whose own id is MENU_SETTINGS.
		itemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SubMenu subMenuSaveLoad = menu.addSubMenu(0, MENU_SETTINGS, 0, "Other");
		subMenuSaveLoad.add(Menu.NONE, MENU_SEND_SMS, Menu.NONE, R.string.menu_send_sms).setIcon(R.drawable.ic_menu_sms_send);
		subMenuSaveLoad.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.menu_share).setIcon(R.drawable.ic_menu_share);
		subMenuSaveLoad.add(Menu.NONE, MENU_MAP_MODE, Menu.NONE, R.string.menu_map_mode).setIcon(R.drawable.ic_menu_mapmode);
		subMenuSaveLoad.add(Menu.NONE, MENU_CLEAR, Menu.NONE, R.string.menu_clear).setIcon(R.drawable.ic_menu_delete_small_normal);
		subMenuSaveLoad.add(Menu.NONE, MENU_OTHER, Menu.NONE, R.string.menu_other).setIcon(R.drawable.ic_menu_other);

		MenuItem subMenu1Item = subMenuSaveLoad.getItem();
		subMenu1Item.setIcon(R.drawable.ic_menu_preferences);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/*
	 * Called when menu items are triggered...
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids not matched here go to the superclass, and its answer becomes the return value.
		boolean isProccessed = true;
		switch (item.getItemId()) {
		case MENU_CLEAR:
			clearMap();
			break;

		case MENU_MAP_MODE:
			showDialog(DIALOG_MAPMODE);
			break;

		// Selecting the submenu entry only opens the submenu, so nothing is done here.
		case MENU_SETTINGS:
			break;
		case MENU_SEARCH:
			onSearchRequested();
			break;
		case MENU_DISK_LOAD:
			Intent intentGalleryGrid = new Intent(getApplicationContext(), GalleryGrid.class);
			startActivityForResult(intentGalleryGrid, INTENT_GALLERYGRID_REQUESTCODE);
			break;

		// Open SMS window with url
		case MENU_SEND_SMS:
			showDialog(DIALOG_SMSCHOICE);
			break;
		case MENU_OTHER:
			Intent intentSettingsOther = new Intent(this, OtherActivity.class);
			startActivity(intentSettingsOther);
			break;

		case MENU_SHARE:
			proceedToFingerTouchActivity(CARRIER_EMAILMMS);
			break;
			
		case MENU_STOP_PANNING:
			pressedStopPanningButton();
			break;

		default:
			isProccessed = super.onOptionsItemSelected(item);
			break;
		}
		return isProccessed;
	}

	/**
	 * GoogleMap.clear removes every marker and polyline, path lines included. Only the two
	 * single-marker fields are reset; the path stacks keep their points.
	 */
	private void clearMap() {
		mMap.clear();
		markerLongPressSelected = null;
		markerSearchResult = null;
	}

	/**
	 * Works through a map snapshot; the activity opens only after the snapshot callback and the
	 * background save have finished.
	 */
	protected void proceedToFingerTouchActivity(int carrier) {
		saveSnapshotToFile(-1, carrier);
	}

	/**
	 * Reads a PathObject with Java serialization. Null input, or any failure while reading or
	 * casting, returns null.
	 */
	private PathObject getPathObjectFromBinary(byte[] binarydata) {
		PathObject pathObject = null;
		if (binarydata != null) {
			try {
				ByteArrayInputStream bain = new ByteArrayInputStream(binarydata);
				ObjectInputStream oin = new ObjectInputStream(bain);
				pathObject = (PathObject) oin.readObject();
				oin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pathObject;
	}

	/**
	 * The X array becomes latitude and the Y array longitude, both in microdegrees. The loop runs
	 * over the Y array, so the X array must be at least as long.
	 */
	public static Stack<LatLng> getPointStackFromPathObject(PathObject pathObject) {
		Stack<LatLng> pointStack = new Stack<LatLng>();
		int[] geoPointXArray = pathObject.getGeoPointXArray();
		int[] geoPointYArray = pathObject.getGeoPointYArray();
		for (int i = 0; i < geoPointYArray.length; i++) {
			pointStack.add(new LatLng(convertMicroDegreesToDegrees(geoPointXArray[i]), convertMicroDegreesToDegrees(geoPointYArray[i])));
		}
		return pointStack;
	}

	private void loadMapStateFromPathObject(PathObject pathObject) {

		// The navigator counts are rebuilt from the stored array. Without an array the stack stays
		// empty and invalidateMarkers draws no markers.
		myPointNavigatorStack.clear();
		myPointStack = getPointStackFromPathObject(pathObject);
		int[] myPointNavigatorStackArrayInt = pathObject.getMyPointNavigatorStackArrayInt();
		if (myPointNavigatorStackArrayInt != null) {
			for (int i = 0; i < myPointNavigatorStackArrayInt.length; i++) {
				myPointNavigatorStack.add(myPointNavigatorStackArrayInt[i]);
			}
		}
		LatLng latLngMapCenter = new LatLng(convertMicroDegreesToDegrees(pathObject.getMapCenterPointX()), convertMicroDegreesToDegrees(pathObject.getMapCenterPointY()));
		mapType = pathObject.getMapType();
		// MAP_TYPE_NONE (0) means no type was stored. The satellite flag then picks hybrid or
		// normal, and the stored zoom is lowered by 3.
		if (mapType == GoogleMap.MAP_TYPE_NONE) {
			// No map type stored: derive it from the satellite flag
			if (pathObject.isSatalliteView()) {
				mapType = GoogleMap.MAP_TYPE_HYBRID;
			} else {
				mapType = GoogleMap.MAP_TYPE_NORMAL;
			}
			pathObject.setZoomLevel(pathObject.getZoomLevel() - 3);
		}
		mMap.setMapType(mapType);

		// A positive zoom animates to the stored centre over 300 ms. Otherwise the camera fits all
		// path points with a margin of 10% of the view width, for example 108 px on a 1080 px wide
		// view. That case needs at least one point, since LatLngBounds.Builder.build throws on an
		// empty set.
		if (pathObject.getZoomLevel() > 0) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngMapCenter, pathObject.getZoomLevel()), 300, new GoogleMap.CancelableCallback() {

				@Override
				public void onFinish() {
					Log.d("Myposition", " animation onFinishCalled");
				}

				@Override
				public void onCancel() {
					Log.d("Myposition", " animation onCancel");
				}
			});
		} else {
			// Zooming with bounds
			// Call move map to bounds
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng latLng : myPointStack) {
				builder.include(latLng);
			}
			LatLngBounds bounds = builder.build();

			int padding = mMapView.getWidth() * 10 / 100; // offset from edges
															// of the map 10%
															// of screen

			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
			mMap.animateCamera(cu);
		}

		// The possibly adjusted zoom, which may be zero or less in the bounds case, and the map
		// type are stored so the next onResume uses them.
		SharedPreferences settings = getSharedPreferences("DATABASEINFO", MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putFloat("currentZoomLevelFloat", pathObject.getZoomLevel());
		editor.putInt("mapType", mapType);
		editor.commit();
		// Polylines are redrawn before markers so both come from the freshly loaded stacks.
		invalidatePolyLines();
		invalidateMarkers();
		setUpMapIfNeeded();
	}

	/*
	 * Called when an activity started for result returns
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			data.getExtras();
		}

	}

	/*
	 * Check if any point of the path is visible on the screen
	 */
	protected boolean isPointPathVisibleOnMapView() {
		boolean isPointPathVisibleOnMapView = false;
		for (LatLng latLng : myPointStack) {
			if (isGeoPointVisibleOnMapView(latLng)) {
				isPointPathVisibleOnMapView = true;
				break;
			}
		}
		return isPointPathVisibleOnMapView;
	}

	/*
	 * Check to see if a given geo point source reference is inside the view
	 * boundries
	 */
	protected boolean isGeoPointVisibleOnMapView(LatLng location) {
		boolean isGeoPointVisibleOnMapView = false;
		if (location != null) {
			// Projects the point to screen pixels and accepts only points strictly inside. On a
			// 1080x1920 view, x=0 or x=1080 is rejected while x=1 to x=1079 is accepted.
			Projection mapViewProjection = mMap.getProjection();
			Point screenPoint = mapViewProjection.toScreenLocation(location);
			if (screenPoint != null) {
				if (screenPoint.x > 0 && screenPoint.x < mMapView.getWidth() && screenPoint.y > 0 && screenPoint.y < mMapView.getHeight()) {
					isGeoPointVisibleOnMapView = true;
				}
			}

		}
		return isGeoPointVisibleOnMapView;
	}

	/*
	 * Map clicks are only logged; no measurement point is added here.
	 */
	@Override
	public void onMapClick(LatLng point) {
		Log.d("Myposition", "onMapClick ");
	}

	/**
	 * Consumes trackball events only while continuous measuring is on.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// If we are continuously measuring position we can process each touch
		// to update their position
		return isContinousMeasuringStarted;
	}

	/*
	 * Adds a new point to measuring Path
	 */
	public void processUserInput(LatLng selectedLatLng, boolean isTouchMoving) {

		// OnTrackBall touch
		if (isTouchMoving) {
			// The first point of continuous input starts a group of 1. Each later moving point
			// adds 1 to the top group, so moving points extend the group without adding markers.
			// The first-point flag is never reset here.
			if (!isContinousMeasuringFirstPointPut) {
				isContinousMeasuringFirstPointPut = true;
				myPointNavigatorStack.push(1);
			} else {
				int counter = myPointNavigatorStack.pop();
				myPointNavigatorStack.push(counter + 1);
			}
		} else {
			// Touch On screen:
			myPointNavigatorStack.push(1);
			Marker marker = mMap.addMarker(getNormalMarkerOptions(selectedLatLng));
			myMarkerStack.add(marker);

		}
		// The point is pushed after the counter update, so counts and points stay in step before
		// the redraw.
		myPointStack.push(selectedLatLng);
		invalidatePolyLines();

	}

	/*
	 * Creates a marker options for selected Point. This is the small dot
	 * marker
	 */
	public MarkerOptions getNormalMarkerOptions(LatLng selectedLatLng) {
		// Dot marker anchored slightly above centre and turned 180 degrees; changeMarkers uses the
		// same anchor and rotation when switching back to dots.
		MarkerOptions markerOptions = new MarkerOptions().position(selectedLatLng).draggable(false).anchor(0.5f, 0.4f).rotation(180).icon(bitmapDescriptorMarkerDot);

		return markerOptions;
	}

	/*
	 * Creates a marker options for selected Point. This is the draggable
	 * marker
	 */
	public MarkerOptions getDraggableMarkerOptions(LatLng selectedLatLng) {
		MarkerOptions markerOptions = new MarkerOptions().position(selectedLatLng).draggable(true);
		return markerOptions;
	}

	/*
	 * Creates a non-draggable marker options with the default marker icon
	 */
	public MarkerOptions getMarkerOptionsStandart(LatLng selectedLatLng) {
		MarkerOptions markerOptions = new MarkerOptions().position(selectedLatLng).draggable(false);
		return markerOptions;
	}

	/*
	 * Creates a non-draggable blue marker options for search results
	 */
	public MarkerOptions getMarkerOptionsSearched(LatLng selectedLatLng) {
		MarkerOptions markerOptions = new MarkerOptions().position(selectedLatLng).draggable(false).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
		return markerOptions;
	}

	/**
	 * Adds a fresh dot marker; the caller keeps the returned marker in myMarkerStack.
	 */
	public Marker invalidateMarker(LatLng latLngMarker) {
		MarkerOptions markerOptions = getNormalMarkerOptions(latLngMarker);
		Marker returnMarker = mMap.addMarker(markerOptions);
		return returnMarker;

	}

	/**
	 * Removes the markers from the map only; the caller must clear the stack as well.
	 */
	private void removeMarkers() {
		for (Iterator<Marker> iteratorMyMarkerStack = myMarkerStack.iterator(); iteratorMyMarkerStack.hasNext();) {
			Marker marker = iteratorMyMarkerStack.next();
			marker.remove();
		}
	}

	/*
	 * refreshes the marker positions with latest data. Since there is an
	 * ordering in the Stack myPointStack, these markers ordering shall be
	 * consistent. Therefore this method clears and adds all markers anew
	 */
	public void invalidateMarkers() {
		removeMarkers();
		myMarkerStack.clear();
		Iterator<Integer> iteratorMyPointNavigatorStack = myPointNavigatorStack.iterator();
		Iterator<LatLng> iteratorMyPointStack = myPointStack.iterator();

		while (iteratorMyPointNavigatorStack.hasNext()) {
			int counter = iteratorMyPointNavigatorStack.next();
			LatLng latLngMarker = null;
			for (int i = 0; i < counter; i++) {
				latLngMarker = iteratorMyPointStack.next();
			}
			if (latLngMarker != null) {
				Marker marker = invalidateMarker(latLngMarker);
				myMarkerStack.push(marker);
			}

		}
	}

	/*
	 * Redraws both polylines from the points in myPointStack
	 */
	public void invalidatePolyLines() {
		// Create polyline options with existing options
		if (mMap != null) {
			PolylineOptions polylineOptionsInnerBlack = new PolylineOptions();
			polylineOptionsInnerBlack.width(getScaledPixelValue(4));
			polylineOptionsInnerBlack.color(Color.BLACK);
			polylineOptionsInnerBlack.zIndex(5);
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.width(getScaledPixelValue(2));
			polylineOptions.color(Color.YELLOW);
			polylineOptions.zIndex(6);

			// Add all of the points in myPointStack.
			for (Iterator<LatLng> iterator = myPointStack.iterator(); iterator.hasNext();) {
				LatLng latLng = iterator.next();

				polylineOptions.add(latLng);
				polylineOptionsInnerBlack.add(latLng);

			}

			// Create reference to the previous polyline object
			Polyline polylineTemp = polyline;
			Polyline polylineTempInnerBlack = polylineInnerBlack;

			// remove the old polyline
			polylineTempInnerBlack.remove();

			// Create the new polyline
			polylineInnerBlack = mMap.addPolyline(polylineOptionsInnerBlack);
			// Create the new polyline
			polyline = mMap.addPolyline(polylineOptions);

			// remove the old polyline
			polylineTemp.remove();

		}
	}

	/*
	 * Calculates the distance in meters between the last two points of the
	 * path
	 */
	public float calculateLast2PointsDistance() {

		// Needs at least two points, otherwise 0. The top point is popped, the one below is
		// peeked, and the top is pushed back so the stack is left unchanged.
		float distanceInMeters = 0;
		if (myPointStack.size() > 1) {
			LatLng lastSelectedLatLng1 = myPointStack.pop();
			LatLng lastSelectedLatLng2 = myPointStack.peek();
			myPointStack.push(lastSelectedLatLng1);
			distanceInMeters = calculateDistanceLatLng(lastSelectedLatLng1, lastSelectedLatLng2);

		}
		return distanceInMeters;
	}

	/*
	 * Calculates distance from two LatLng points
	 */
	private float calculateDistanceLatLng(LatLng latLng1, LatLng latLng2) {

		// Location objects with an empty provider name are used only to call distanceTo, which
		// returns metres along the ellipsoid.
		Location lastSelectedLocation1 = new Location("");
		lastSelectedLocation1.setLatitude(latLng1.latitude);
		lastSelectedLocation1.setLongitude(latLng1.longitude);

		Location lastSelectedLocation2 = new Location("");
		lastSelectedLocation2.setLatitude(latLng2.latitude);
		lastSelectedLocation2.setLongitude(latLng2.longitude);
		return lastSelectedLocation1.distanceTo(lastSelectedLocation2);
	}

	/*
	 * Switches the markers between the draggable appearance and the normal
	 * dot appearance
	 */
	public void changeMarkers(boolean isDraggableMarker) {
		// Draggable markers use the pin icon anchored at its bottom centre with no rotation; dot
		// markers go back to the dot icon, anchor and 180 degree turn from getNormalMarkerOptions.
		for (Iterator<Marker> iteratorMarkers = myMarkerStack.iterator(); iteratorMarkers.hasNext();) {

			Marker marker = iteratorMarkers.next();
			marker.setDraggable(isDraggableMarker);
			if (isDraggableMarker) {
				marker.setIcon(bitmapDescriptorMarkerDraggable);
				marker.setAnchor(0.5f, 1.0f);
				marker.setRotation(0);
			} else {
				marker.setIcon(bitmapDescriptorMarkerDot);
				marker.setAnchor(0.5f, 0.4f);
				marker.setRotation(180);
			}
		}
	}

	/*
	 * Removes the last marker from the map
	 */
	public void deleteLastMarker() {
		// Removes only the marker. The point and its count stay in myPointStack and
		// myPointNavigatorStack, so the next invalidateMarkers draws it again.
		if (!myMarkerStack.isEmpty()) {
			Marker marker = myMarkerStack.pop();
			marker.remove();
		}
	}

	@Override
	public void onMarkerDragStart(Marker markerDragStart) {

	}

	@Override
	public void onMarkerDragEnd(Marker markerDragEnd) {
		Log.d("Myposition", "markerDragEnd=" + markerDragEnd.getId());
		onMarkerChanged(markerDragEnd);
	}

	private void onMarkerChanged(Marker markerDrag) {
	}

	@Override
	public void onMarkerDrag(Marker markerDragged) {
		onMarkerChanged(markerDragged);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.d("Myposition", "onMarkerClick=" + marker.getId());
		// Returning true handles the click here, so the map neither centres on the marker nor
		// opens its info window.
		return true;
	}

	/**
	 * Scales a dp value to pixels, rounding to nearest: 50 at density 1.5 gives 75.5 and then 75.
	 */
	public int getDipfromPixel(int pixel) {
		float scale = getResources().getDisplayMetrics().density;
		int dpAsPixels = (int) (pixel * scale + 0.5f);
		return dpAsPixels;
	}

	/**
	 * Example: 41015137 microdegrees becomes 41.015137 degrees.
	 */
	public static double convertMicroDegreesToDegrees(int microDegrees) {
		double degrees = microDegrees / 1E6;
		return degrees;
	}

	/**
	 * The cast truncates toward zero: 41.0151379 gives 41015137, and -0.0000015 gives -1.
	 */
	public static int convertDegreesToMicroDegrees(double degrees) {
		int microDegrees = (int) (degrees * 1E6);
		return microDegrees;
	}

	/**
	 * Returns 0 right away. The snapshot arrives later on the UI thread, is stored in
	 * bitmapScreenShot, and only then is the save-and-open task started.
	 */
	public long saveSnapshotToFile(long rowId, int carrier) {
		final int carrierLocal = carrier;
		mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(Bitmap bitmapSnapshot) {
				bitmapScreenShot = bitmapSnapshot;
				try {
					new ProceedToFingerTouchActivityTask().execute(carrierLocal);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});
		return 0;
	}

	/**
	 * Compresses the whole bitmap into memory at the given format and quality (0 to 100) and
	 * returns the encoded bytes.
	 */
	public byte[] getBitmaptoByte(Bitmap mBitmap, Bitmap.CompressFormat compressformat, int quality) {
		ByteArrayOutputStream screenShotImageOutputStream = new ByteArrayOutputStream();
		mBitmap.compress(compressformat, quality, screenShotImageOutputStream);
		byte[] screenShotImageBuffer = screenShotImageOutputStream.toByteArray();
		return screenShotImageBuffer;

	}

	/**
	 * Same rounding as getDipfromPixel, but uses the static density read in onCreate.
	 */
	public int getScaledPixelValue(int dip) {
		int dipNew = (int) (dip * scale + 0.5f);
		return dipNew;
	}

	/**
	 * An AsyncTask class that saves the screenshot and then opens
	 * SmsRiseActivity with it
	 * */
	private class ProceedToFingerTouchActivityTask extends AsyncTask<Integer, Integer, String> {
		int carrierLocal = 0;

		@Override
		protected void onPreExecute() {
			showDialog(CommonLibrary.DIALOG_KEY_WAIT_NO_CANCEL);
			Log.d("Myposition", " ProceedToFingerTouchActivityTask showDialog");
			Log.v("Myposition", " bitmapScreenShot saveCanvasToBitmap");

			// Runs on the UI thread because it reads the map and shows toasts. It fills roundedLat
			// and roundedLng before doInBackground needs them.
			LatLng secilenLatLng = getWhichGeoPointSourceSelectedToSend();
			if (secilenLatLng != null) {
				roundedLat = secilenLatLng.latitude;
				roundedLng = secilenLatLng.longitude;
			}
		}

		@Override
		protected String doInBackground(Integer... carrierInt) {
			String result = "";
			carrierLocal = carrierInt[0];
			SharedPreferences settings = getSharedPreferences("DATABASEINFO", MODE_PRIVATE);
			// The row id is kept under "savedRodId", starting at -1, so each save passes the
			// previous row to the helper and stores whichever id the helper returns.
			long rowId = settings.getLong("savedRodId", -1);
			Helper helper = new Helper();
			rowId = helper.saveBitmapToFile(MainActivity.this, bitmapScreenShot, dbadapter, rowId, "myposition.jpeg", roundedLat, roundedLng);
			Log.d("Myposition", " ProceedToFingerTouchActivityTask saveBitmapToFile");
			Editor editor = settings.edit();
			editor.putLong("savedRodId", rowId);
			editor.commit();
			return result;
		}

		/** After completing background task Dismiss the progress dialog **/
		@Override
		protected void onPostExecute(String result) {

			Intent editScreenShotIntent = new Intent(getApplicationContext(), SmsRiseActivity.class);

			// The image path is read from the "_data" column of the adapter's content-provider
			// cursor and sent as the intent action.
			Cursor cursor = dbadapter.getCONTENTPROVIDER_Cursor();
			startManagingCursor(cursor);
			int columnIndex_CONTENTPROVIDER_LINK = cursor.getColumnIndex("_data");
			String imageFilePath = cursor.getString(columnIndex_CONTENTPROVIDER_LINK);

			Bundle extras = new Bundle();
			// Unboxes roundedLat and roundedLng, so both must have been set by onPreExecute or an
			// earlier share.
			extras.putDouble("roundedLat", roundedLat);
			extras.putDouble("roundedLng", roundedLng);
			extras.putInt("carrier", carrierLocal);
			editScreenShotIntent.setType("image/jpeg");
			editScreenShotIntent.setAction(imageFilePath);
			editScreenShotIntent.putExtras(extras);

			startActivity(editScreenShotIntent);

			// An IllegalArgumentException from dismissDialog, when the dialog is not showing, is
			// ignored.
			try {
				dismissDialog(CommonLibrary.DIALOG_KEY_WAIT_NO_CANCEL);
			} catch (IllegalArgumentException e) {
			}
		}

	}

	// //////////
	// GOOGLE PLAY SERVICES METHODS ////
	// ////////

	/*
	 * Called by Location Services if the connection to the location client
	 * drops because of an error.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e("Myposition", "ActivityAfterLogintivity onConnectionFailed ");
	}

	/*
	 * Called by Location Services when the request to connect the client
	 * finishes successfully. At this point, you can request the current
	 * location or start periodic updates
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d("Myposition", "ActivityAfterLogin onConnected ");
		// Marks the client usable before asking for the position, because setDeviceLocation checks
		// this flag.
		isPlayLocationServicesConnected = true;
		setDeviceLocation();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Updates are removed on the first fix, so the request made in setDeviceLocation gives a
		// single fix.
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		if (!isMapLoadingFromSavedData) {
			zoomToLocation(new LatLng(location.getLatitude(), location.getLongitude()));
		}
	}

	private void setDeviceLocation() {

		// Uses the last known position when there is one. Otherwise, if a provider is on, it asks
		// for updates. If both GPS and network are off, it offers the settings dialog.
		if (isServicesConnected() && isPlayLocationServicesConnected) {
			Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			if (mCurrentLocation == null) {

				if (isLocationEnabled()) {
					Log.e("Myposition", "ActivityAfterLogin locationReceived location is null");
					LocationRequest mLocationRequest = LocationRequest.create();
					// PRIORITY_NO_POWER only delivers fixes that other apps cause; the 3 s
					// interval is how often the client may deliver them.
					mLocationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);
					mLocationRequest.setInterval(3 * 1000); // Update location
															// every 3 seconds
					LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
				} else {
					showDialogLocationDisabled();
				}

			} else {
				if (!isMapLoadingFromSavedData) {
					LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
					zoomToLocation(latLng);
				}
			}
		}

	}

	/**
	 * Verify that Google Play services is available before making a request.
	 * 
	 * @return true if Google Play services is available, otherwise false
	 */
	private boolean isServicesConnected() {

		// Check that Google Play services is available
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// If Google Play services is available
		if (resultCode == ConnectionResult.SUCCESS) {
			// In debug mode, log the status
			Log.d("Myposition", "Google Play services is available.");
			// Continue
			return true;
			// Google Play services was not available for some reason
		} else {

			// The error dialog is posted to the UI thread. getErrorDialog can return null when it
			// has nothing to offer, and then nothing is shown.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, MainActivity.this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
					// If Google Play services can provide an error dialog
					if (errorDialog != null) {
						errorDialog.show();
					}
				}
			});

			return false;
		}
	}

	public boolean isLocationEnabled() {

		LocationManager lm = null;
		boolean gps_enabled = false;
		boolean network_enabled = false;
		if (lm == null)
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Each provider check is guarded separately; an exception counts as that provider being
		// off.
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		return (gps_enabled || network_enabled);

	}

	/**
	 * Either button closes this activity. The positive button first opens the system location
	 * settings.
	 */
	public void showDialogLocationDisabled() {
		if (!isLocationEnabled()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getResources().getString(R.string.toast_enable_location));
			final MainActivity activity = this;
			dialog.setPositiveButton(getResources().getString(R.string.open_location_settings), new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					activity.startActivity(myIntent);
					finish();
				}
			});
			dialog.setNegativeButton(getString(android.R.string.cancel), new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					finish();
				}
			});
			dialog.show();
		}
	}

	// //////////////////
	// GOOGLE PLAY SERVICES METHODS
	// ////////////////////

	public class MyCustomGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {

			float x = event.getX();
			float y = event.getY();

			// Converts the touch pixel to a map position with the current projection, then places
			// and animates to the single long-press marker.
			Projection mapViewProjection = mMap.getProjection();
			LatLng latLng = mapViewProjection.fromScreenLocation(new Point((int) x, (int) y));

			markerLongPressSelected = addMarkerAndAnimateByLatLng(latLng, typeMarkerLongPressed);

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	// Choose which geopoint reference to send: Current Location , map center or
	// longpressed marker center
	protected LatLng getWhichGeoPointSourceSelectedToSend() {
		LatLng sourceLatLng;
		if (mMap.isMyLocationEnabled()) {
			Location myLocationPoint = mMap.getMyLocation();
			if (myLocationPoint != null) {
				sourceLatLng = new LatLng(myLocationPoint.getLatitude(), myLocationPoint.getLongitude());
				if (isGeoPointVisibleOnMapView(sourceLatLng)) {
					Bitmap ic_maps_indicator_current_position = BitmapFactory.decodeResource(getResources(), R.drawable.mylocationdot);
					showToast(ic_maps_indicator_current_position, getString(R.string.toast_main_source_blue_circle));
					return sourceLatLng;
				}
			}

		}
		if (markerLongPressSelected != null && isGeoPointVisibleOnMapView(markerLongPressSelected.getPosition())) {

			Bitmap Bitmap_map_red_dot = BitmapFactory.decodeResource(getResources(), R.drawable.map_red_dot);
			showToast(Bitmap_map_red_dot, getString(R.string.toast_main_source_red_dot));

			sourceLatLng = markerLongPressSelected.getPosition();

		} else if (markerSearchResult != null && isGeoPointVisibleOnMapView(markerSearchResult.getPosition())) {
			Bitmap Bitmap_map_blue_dot = BitmapFactory.decodeResource(getResources(), R.drawable.map_blue_dot);
			showToast(Bitmap_map_blue_dot, getString(R.string.toast_main_source_blue_dot));

			sourceLatLng = markerSearchResult.getPosition();

		} else {

			Bitmap Bitmap_center = BitmapFactory.decodeResource(getResources(), R.drawable.center);
			showToast(Bitmap_center, getString(R.string.toast_main_source_map_center));

			sourceLatLng = mMap.getCameraPosition().target;
		}
		return sourceLatLng;

	}

	/**
	 * Inflates a layout with an image and a message and shows it as a long toast.
	 */
	protected void showToast(Bitmap bitmap, String text) {
		LayoutInflater factory = LayoutInflater.from(this);
		View viewToastPicture = factory.inflate(R.layout.toastpicture, null);
		TextView tv = (TextView) viewToastPicture.findViewById(R.id.message);
		tv.setText(text);

		ImageView iv = (ImageView) viewToastPicture.findViewById(R.id.picture);
		iv.setImageBitmap(bitmap);

		Toast toast = new Toast(MainActivity.this);

		toast.setView(viewToastPicture);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

}
