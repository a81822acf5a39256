/*
 * Root Gson type; getSearch_api returns null when the answer has no search_api key.
 */
package com.ixvadex.geocoderlibrary.WorldWeatherOnline.premium.pojo;

/**
 * Top level of a WorldWeatherOnline search answer, as Gson fills it.
 */
public class WorldWeatherOnlineResultList {
	private Search_api search_api;

	public Search_api getSearch_api() {
		return search_api;
	}
}
