package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' BitmapDescriptor (the served maps have no MapView.getMap() and
 * need the Play services app): remembers the drawable resource id, or the hue of a default marker.
 */
public final class BitmapDescriptor {
	private final int resourceId;
	private final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
