package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/**
 * Stand-in for Google Play services' Marker (the served maps have no MapView.getMap() and need the
 * Play services app): state in plain fields; remove() takes it out of its map's marker list and
 * redraws the map view.
 */
public final class Marker {
	private final String id;
	private final List<Marker> owner;
	private final View mapView;
	private LatLng position;
	private boolean draggable;
	/**
	 * Icon, anchor, rotation and draggability are only kept; markers draw as plain red dots and
	 * cannot be dragged.
	 */
	private BitmapDescriptor icon;
	private float anchorU;
	private float anchorV;
	private float rotation;

	public Marker(String id, MarkerOptions options, List<Marker> owner, View mapView) {
		this.id = id;
		this.owner = owner;
		this.mapView = mapView;
		position = options.getPosition();
		draggable = options.isDraggable();
		icon = options.getIcon();
		anchorU = options.getAnchorU();
		anchorV = options.getAnchorV();
		rotation = options.getRotation();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		owner.remove(this);
		mapView.invalidate();
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void setAnchor(float u, float v) {
		anchorU = u;
		anchorV = v;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}
}
