/*
 * Serializable snapshot of a measuring path and the map state, filled once through the
 * constructor; only the zoom can change afterwards. The arrays are stored as passed, not copied,
 * so later changes the caller makes to them show up in this object.
 */
package ixvadex.MapsRuler;

import java.io.Serializable;

/**
 * A saved measuring path: points and map centre in microdegrees (X latitude, Y longitude), the
 * point counts of each input, the map type and zoom.
 */
public class PathObject implements Serializable {

	/**
	 * A fixed version id lets saved objects still load after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int[] geoPointXArray;
	private int[] geoPointYArray;
	private int[] myPointNavigatorStackArrayInt;
	private int mapCenterPointX;
	private int mapCenterPointY;
	private int mapType;
	private boolean isSatalliteView;
	private int zoomLevel;

	public PathObject(int[] geoPointXArray, int[] geoPointYArray, int[] myPointNavigatorStackArrayInt, int mapCenterPointX, int mapCenterPointY, int mapType, boolean isSatalliteView, int zoomLevel) {
		this.geoPointXArray = geoPointXArray;
		this.geoPointYArray = geoPointYArray;
		this.myPointNavigatorStackArrayInt = myPointNavigatorStackArrayInt;
		this.mapCenterPointX = mapCenterPointX;
		this.mapCenterPointY = mapCenterPointY;
		this.mapType = mapType;
		this.isSatalliteView = isSatalliteView;
		this.zoomLevel = zoomLevel;
	}

	public int[] getGeoPointXArray() {
		return geoPointXArray;
	}

	public int[] getGeoPointYArray() {
		return geoPointYArray;
	}

	public int[] getMyPointNavigatorStackArrayInt() {
		return myPointNavigatorStackArrayInt;
	}

	public int getMapCenterPointX() {
		return mapCenterPointX;
	}

	public int getMapCenterPointY() {
		return mapCenterPointY;
	}

	public int getMapType() {
		return mapType;
	}

	public boolean isSatalliteView() {
		return isSatalliteView;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}
}
