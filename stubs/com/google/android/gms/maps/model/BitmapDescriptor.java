package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' BitmapDescriptor (not served by any registry here): remembers
 * the drawable resource id, or the hue of a default marker.
 */
public final class BitmapDescriptor {
	private final int resourceId;
	private final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
