/*
 * Builds request URLs for a search service on the domain from ConstantsGeoCoderLibrary, downloads
 * the response body and maps it to WorldWeatherOnlineResultList with Gson. The two public
 * getJsonString methods pick a URL builder (text query or coordinates) and share the private HTTP
 * fetch. GeoInfoWorldWeatherOnline then passes the fetched text to
 * getWorldWeatherOnlineResultList. Network and parse failures are absorbed: the fetch returns an
 * empty string and the parse returns null.
 */
package com.ixvadex.geocoderlibrary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixvadex.geocoderlibrary.WorldWeatherOnline.premium.pojo.WorldWeatherOnlineResultList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class WeatherJsonToObject implements Serializable {

	public static final int sizeOfDayWorldWeatherOnline = 5;

	/**
	 * Holds the last parsed result; each call to getWorldWeatherOnlineResultList overwrites it.
	 */
	WorldWeatherOnlineResultList worldWeatherOnlineResultList;

	public String getLocation(String searchQuery) {

		String urlList = "";

		String domainName = ConstantsGeoCoderLibrary.getWeatherCacheDomain();

		String rootUrl = "http://" + domainName
				+ "/weather/v3/search.php?q=";

		String encodedQuery;
		try {
			// Encoding turns spaces into plus signs and escapes reserved characters, so New York
			// becomes New+York. UTF-8 is always supported, so the catch only rethrows as
			// unchecked.
			encodedQuery = URLEncoder.encode(searchQuery, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}

		urlList = rootUrl + encodedQuery;

		return urlList;

	}

	public String getLocationLatLng(double latitude, double longitude) {

		String urlList = "";

		String domainName = ConstantsGeoCoderLibrary.getWeatherCacheDomain();

		String rootUrl = "http://" + domainName
				+ "/weather/v3/searchlatlng.php?";

		urlList = rootUrl;

		Point point = new Point();
		point.setLatitude("" + latitude);
		point.setLongitude("" + longitude);

		// The GeocellGenerator value is appended right after the question mark and ahead of the
		// lat and lng parameters, giving a URL shaped like
		// ...searchlatlng.php?<cell>&lat=48.85&lng=2.35.
		urlList += GeocellGenerator.compute(point); 
		
		// Coordinates use Java's default double formatting, so a very small value such as 0.0001
		// appears as 1.0E-4.
		urlList += "&lat=" + latitude + "&lng=" + longitude;

		return urlList;

	}

	/**
	 * Any Gson exception is printed and swallowed, so callers get null for malformed JSON just as
	 * for empty input.
	 */
	public static Object jSonToObject(String jString, Class myClass) {

		GsonBuilder gsonb = new GsonBuilder();

		Gson gson = gsonb.create();

		Object myGsonObject = null;
		
		try {

			myGsonObject = gson.fromJson(jString, myClass);
		} catch (Exception e) // Json String Exception
		{
			e.printStackTrace();
		}
		
		return myGsonObject;
	}

	public WorldWeatherOnlineResultList getWorldWeatherOnlineResultList(
			String jsonString) {

		worldWeatherOnlineResultList = (WorldWeatherOnlineResultList) jSonToObject(
				jsonString, WorldWeatherOnlineResultList.class);

		return worldWeatherOnlineResultList;
	}

	public String getJsonStringFromUrl(double latitude, double longitude) {

		String jsonString = "";

		String urlList;

		urlList = getLocationLatLng(latitude, longitude);

		jsonString = getJsonStringFromUrl(urlList);

		return jsonString;
	}

	/**
	 * The string is sent as the free-text q parameter through getLocation.
	 */
	public String getJsonStringFromUrlWithLatLongString(
			String latitudeAndLongitude) {

		String jsonString = "";

		String urlList;

		urlList = getLocation(latitudeAndLongitude);

		jsonString = getJsonStringFromUrl(urlList);

		return jsonString;
	}

	/**
	 * Returns an empty string when the URL is malformed, the connection fails or the status isn't
	 * HTTP 200. If a read error happens partway through the body, the lines already read are
	 * returned.
	 */
	private String getJsonStringFromUrl(String urlList) {

		URL url;

		HttpURLConnection conn = null;

		String jsonString = "";

		try {
			url = new URL(urlList);

			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.connect();

		} catch (MalformedURLException e)
		{
			return jsonString;
		} catch (IOException e) {
			return jsonString;
		}

		int responseCode;

		try {
			responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader inStream = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "UTF-8"));

				String str;

				// Lines are joined without separators, which leaves the JSON valid because
				// newlines there are only whitespace between tokens.
				while ((str = inStream.readLine()) != null) {
					// process each line
					jsonString += str;
				}
				inStream.close();

			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// Runs after both a completed read and an IOException, so the connection is released
			// either way.
			conn.disconnect();
		}

		return jsonString;
	}

}
