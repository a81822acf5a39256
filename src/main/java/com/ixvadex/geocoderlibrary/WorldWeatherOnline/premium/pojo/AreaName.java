/*
 * Gson target for one {"value": ...} entry of an area name list.
 */
package com.ixvadex.geocoderlibrary.WorldWeatherOnline.premium.pojo;

public class AreaName {
	private String value;

	public String getValue() {
		return value;
	}
}
