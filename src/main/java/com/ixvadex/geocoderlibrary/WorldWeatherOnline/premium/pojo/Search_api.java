/*
 * Wraps the result list, which is null when the key is missing.
 */
package com.ixvadex.geocoderlibrary.WorldWeatherOnline.premium.pojo;

import java.util.List;

public class Search_api {
	private List<Result> result;

	public List<Result> getResult() {
		return result;
	}
}
