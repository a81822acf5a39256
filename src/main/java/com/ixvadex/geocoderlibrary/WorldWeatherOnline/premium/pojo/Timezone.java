/*
 * Gson target for one time zone entry; the offset is kept as unparsed text.
 */
package com.ixvadex.geocoderlibrary.WorldWeatherOnline.premium.pojo;

public class Timezone {
	// Hours from UTC as the service sends it, e.g. "3.0" or "-5.0"
	private String offset;

	public String getOffset() {
		return offset;
	}
}
