/*
 * Static lookups of the service hosts. Each call reads the system property again, so a change
 * takes effect on the next request.
 */
package com.ixvadex.geocoderlibrary;

/**
 * Hosts of the services the library talks to, read from system properties so that a run can
 * point them at a local server.
 */
public class ConstantsGeoCoderLibrary {

	/**
	 * Fallback shared by both hosts.
	 */
	private static final String DEFAULT_DOMAIN = "localhost:8765";

	// host[:port] of the weather cache that answers the place searches
	public static String getWeatherCacheDomain() {
		return System.getProperty("myposition.weathercache.domain", DEFAULT_DOMAIN);
	}

	// host[:port] of the places autocomplete and details service
	public static String getPlacesDomain() {
		return System.getProperty("myposition.places.domain", DEFAULT_DOMAIN);
	}
}
