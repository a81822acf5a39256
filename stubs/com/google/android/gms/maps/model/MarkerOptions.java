package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' MarkerOptions (the served maps have no MapView.getMap() and
 * need the Play services app).
 */
public final class MarkerOptions {
	/**
	 * Position may stay null, and addMarker accepts that here, while the real one throws
	 * IllegalArgumentException.
	 */
	private LatLng position;
	private boolean draggable = false;
	private float anchorU = 0.5f;
	private float anchorV = 1.0f;
	private float rotation = 0.0f;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public MarkerOptions rotation(float rotation) {
		this.rotation = rotation;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public float getRotation() {
		return rotation;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
