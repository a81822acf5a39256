package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleMap (the served maps have no MapView.getMap() and need
 * the Play services app): keeps the camera, markers and polylines in plain fields and has its
 * MapView draw them. Camera changes, animated or not, apply at once. It makes no clicks or drags,
 * so the listeners it is given are not kept.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f);
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	private boolean myLocationEnabled = false;
	private int nextMarkerId = 0;

	GoogleMap(MapView mapView) {
		this.mapView = mapView;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		mapView.invalidate();
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/**
	 * Padding is stored, but neither the projection nor bounds fitting reads it, unlike the real
	 * map, which shifts the camera centre.
	 */
	public void setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// This only gates getMyLocation; no location dot or button is drawn, unlike the real
		// layer.
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/**
	 * While the my-location layer is on, the newest last known location of any provider, or null.
	 */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		return LocationServices.FusedLocationProviderApi.getNewestLastKnownLocation(mapView.getContext());
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options, markers, mapView);
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylines, mapView);
		polylines.add(polyline);
		mapView.invalidate();
		return polyline;
	}

	/** The markers now on the map, oldest first (a copy). */
	public List<Marker> getMarkers() {
		// The real GoogleMap has no such method.
		return new ArrayList<Marker>(markers);
	}

	/** The polylines now on the map, oldest first (a copy). */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		mapView.invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.apply(cameraPosition, mapView.getWidth(), mapView.getHeight());
		mapView.invalidate();
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		// onFinish runs before animateCamera returns, while the real map reports it only after the
		// animation.
		if (callback != null) {
			callback.onFinish();
		}
	}

	public Projection getProjection() {
		return new Projection(cameraPosition, mapView.getWidth(), mapView.getHeight());
	}

	/**
	 * Draws the map view into a bitmap (at least 1x1) and hands it to the callback at once.
	 */
	public void snapshot(SnapshotReadyCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()), Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
