/*
 * Plain mutable value: the position is required at construction, and every text field starts null
 * until a setter fills it. PlacesDetailsGoogle sets only the location name and the address,
 * leaving addressShort, countryName and timeZoneOffset null.
 */
package com.ixvadex.geocoderlibrary.pojo;

/**
 * One geocoding result: a position with the names and address found for it.
 */
public class GeoCoderPoint {
	/**
	 * Decimal degrees, as taken from the place details location.
	 */
	private double latitude;
	private double longitude;
	private String address;
	private String addressShort;
	private String locationName;
	private String countryName;
	private String timeZoneOffset;

	public GeoCoderPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressShort() {
		return addressShort;
	}

	public void setAddressShort(String addressShort) {
		this.addressShort = addressShort;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getTimeZoneOffset() {
		return timeZoneOffset;
	}

	public void setTimeZoneOffset(String timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}
}
