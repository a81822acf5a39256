package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services' CameraUpdate (the served maps have no MapView.getMap() and
 * need the Play services app): a new target and/or zoom, or bounds to fit into the view.
 */
public final class CameraUpdate {
	static final float MAX_ZOOM = 21.0f;

	/** null keeps the current target. */
	private final LatLng target;
	/** NaN keeps the current zoom. */
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	CameraPosition apply(CameraPosition current, int width, int height) {
		if (bounds != null) {
			return fitBounds(width, height);
		}
		LatLng newTarget = target != null ? target : current.target;
		float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
		return new CameraPosition(newTarget, newZoom);
	}

	/**
	 * Centres the bounds and takes the largest zoom at which they fit the view minus the padding
	 * on each side. A view without room fits them into a single 256 pixel tile instead.
	 */
	private CameraPosition fitBounds(int width, int height) {
		double west = Projection.worldX(bounds.southwest.longitude);
		double east = Projection.worldX(bounds.northeast.longitude);
		double north = Projection.worldY(bounds.northeast.latitude);
		double south = Projection.worldY(bounds.southwest.latitude);
		LatLng centre = new LatLng(Projection.latitude((north + south) / 2.0), Projection.longitude((west + east) / 2.0));

		double fitWidth = width - 2.0 * padding;
		double fitHeight = height - 2.0 * padding;
		// A zero-size view falls back to a single tile here, where the real map throws
		// IllegalStateException before layout.
		if (fitWidth <= 0 || fitHeight <= 0) {
			fitWidth = Projection.TILE_SIZE;
			fitHeight = Projection.TILE_SIZE;
		}
		double zoomX = log2(fitWidth / (Projection.TILE_SIZE * (east - west)));
		double zoomY = log2(fitHeight / (Projection.TILE_SIZE * (south - north)));
		float fitZoom = (float) Math.max(0.0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
		return new CameraPosition(centre, fitZoom);
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2.0);
	}
}
