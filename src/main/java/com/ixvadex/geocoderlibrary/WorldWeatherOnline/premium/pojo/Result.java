/*
 * Gson target for one search result. It has only getters, so Gson fills every field, and any key
 * missing from the answer leaves its field null; the lists are then null, not empty.
 */
package com.ixvadex.geocoderlibrary.WorldWeatherOnline.premium.pojo;

import java.util.List;

/**
 * One place of a search answer. The service wraps each name in a one-element list and sends the
 * coordinates as strings.
 */
public class Result {
	private List<AreaName> areaName;
	private List<Country> country;
	private List<Region> region;
	private String latitude;
	private String longitude;
	private List<Timezone> timezone;

	public List<AreaName> getAreaName() {
		return areaName;
	}

	public List<Country> getCountry() {
		return country;
	}

	public List<Region> getRegion() {
		return region;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public List<Timezone> getTimezone() {
		return timezone;
	}
}
