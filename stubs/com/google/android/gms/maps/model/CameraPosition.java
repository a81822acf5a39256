package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' CameraPosition (the served maps have no MapView.getMap() and
 * need the Play services app): target and zoom only, no tilt or bearing.
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		// A null target is accepted, while the real constructor throws NullPointerException.
		this.target = target;
		this.zoom = zoom;
	}
}
