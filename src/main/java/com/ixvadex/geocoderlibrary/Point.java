/*
 * Mutable holder of a latitude and longitude kept as decimal text; both are null until set.
 */
package com.ixvadex.geocoderlibrary;

/**
 * A position as the decimal strings GeocellGenerator reads.
 */
public class Point {
	private String latitude;
	private String longitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
