package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services' Projection (the served maps have no MapView.getMap() and need
 * the Play services app): Web Mercator with a world of 256 * 2^zoom pixels, the camera target at
 * the centre of the view.
 */
public final class Projection {
	static final double TILE_SIZE = 256.0;

	private final double centreX;
	private final double centreY;
	private final double worldSize;
	private final int width;
	private final int height;

	/**
	 * No map padding is applied, so the camera target always sits at the exact view centre.
	 */
	Projection(CameraPosition camera, int width, int height) {
		centreX = worldX(camera.target.longitude);
		centreY = worldY(camera.target.latitude);
		worldSize = TILE_SIZE * Math.pow(2.0, camera.zoom);
		this.width = width;
		this.height = height;
	}

	public LatLng fromScreenLocation(Point point) {
		double x = centreX + (point.x - width / 2.0) / worldSize;
		double y = centreY + (point.y - height / 2.0) / worldSize;
		return new LatLng(latitude(y), longitude(x));
	}

	public Point toScreenLocation(LatLng location) {
		double x = (worldX(location.longitude) - centreX) * worldSize + width / 2.0;
		double y = (worldY(location.latitude) - centreY) * worldSize + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	/** Longitude to a world x in [0, 1]. */
	static double worldX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** Latitude to a world y in [0, 1], north at 0. */
	static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
	}

	static double longitude(double worldX) {
		return worldX * 360.0 - 180.0;
	}

	static double latitude(double worldY) {
		return Math.toDegrees(2.0 * Math.atan(Math.exp(Math.PI * (1.0 - 2.0 * worldY))) - Math.PI / 2.0);
	}
}
