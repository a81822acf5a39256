package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' Polyline (the served maps have no MapView.getMap() and need
 * the Play services app): a copy of its options; remove() takes it out of its map's polyline list
 * and redraws the map view.
 */
public final class Polyline {
	private final List<Polyline> owner;
	private final View mapView;
	private final List<LatLng> points;
	private final float width;
	private final int color;
	private final float zIndex;

	public Polyline(PolylineOptions options, List<Polyline> owner, View mapView) {
		this.owner = owner;
		this.mapView = mapView;
		points = new ArrayList<LatLng>(options.getPoints());
		width = options.getWidth();
		color = options.getColor();
		zIndex = options.getZIndex();
	}

	public void remove() {
		owner.remove(this);
		mapView.invalidate();
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public float getZIndex() {
		return zIndex;
	}
}
