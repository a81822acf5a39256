/*
 * Turns a place search, by coordinates or by free text, into a list of GeoCoderPoint objects. Both
 * lookups fetch a JSON string through WeatherJsonToObject and hand it to
 * getSearchListFromWWO_JSON. That method deserializes the string, walks each Result and builds one
 * point per result through getGeoPointByWWOResult. getCurrentLocationName and getTimeZoneOffset
 * run the coordinate lookup and read only the first point. Each call builds its own
 * WeatherJsonToObject, so lookups share no parsed state.
 */
package com.ixvadex.geocoderlibrary;

import android.content.Context;

import com.ixvadex.geocoderlibrary.WorldWeatherOnline.premium.pojo.AreaName;
import com.ixvadex.geocoderlibrary.WorldWeatherOnline.premium.pojo.Country;
import com.ixvadex.geocoderlibrary.WorldWeatherOnline.premium.pojo.Region;
import com.ixvadex.geocoderlibrary.WorldWeatherOnline.premium.pojo.Result;
import com.ixvadex.geocoderlibrary.WorldWeatherOnline.premium.pojo.Search_api;
import com.ixvadex.geocoderlibrary.WorldWeatherOnline.premium.pojo.Timezone;
import com.ixvadex.geocoderlibrary.WorldWeatherOnline.premium.pojo.WorldWeatherOnlineResultList;
import com.ixvadex.geocoderlibrary.pojo.GeoCoderPoint;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeoInfoWorldWeatherOnline {
	String geocodedadressText="";
	Context context;

	public GeoInfoWorldWeatherOnline(Context context) {
		this.context = context;
	}

	// Looks up places by coordinates
	public ArrayList<GeoCoderPoint> getSearchListFromWWO(double latitude,
			double longitude) {

		ArrayList<GeoCoderPoint> arrayListGeoCoderPoint = new ArrayList<GeoCoderPoint>();

		WeatherJsonToObject weatherJsonToObject = new WeatherJsonToObject();

		String jsonSearchString = weatherJsonToObject.getJsonStringFromUrl(
				latitude, longitude);

		arrayListGeoCoderPoint = getSearchListFromWWO_JSON(jsonSearchString);

		return arrayListGeoCoderPoint;
	}

	// Looks up places by a search query
	protected ArrayList<GeoCoderPoint> getSearchListFromWWO(
			String searchQueryString) {

		ArrayList<GeoCoderPoint> arrayListGeoCoderPoint = new ArrayList<GeoCoderPoint>();

		WeatherJsonToObject weatherJsonToObject = new WeatherJsonToObject();

		String jsonSearchString = weatherJsonToObject
				.getJsonStringFromUrlWithLatLongString(searchQueryString);

		arrayListGeoCoderPoint = getSearchListFromWWO_JSON(jsonSearchString);

		return arrayListGeoCoderPoint;
	}

	/**
	 * Returns null, not an empty list, when the JSON can't be parsed or has no search_api or
	 * result. Callers can thus tell a failed lookup from one that found nothing, which gives an
	 * empty list.
	 */
	private ArrayList<GeoCoderPoint> getSearchListFromWWO_JSON(
			String jsonSearchString) {

		ArrayList<GeoCoderPoint> arrayListGeoCoderPoint = new ArrayList<GeoCoderPoint>();

		WeatherJsonToObject weatherJsonToObject = new WeatherJsonToObject();

		Log.d("GeoCoder_Library", "test jsonSearchString=" + jsonSearchString);

		WorldWeatherOnlineResultList worldWeatherOnlineResultList = weatherJsonToObject
				.getWorldWeatherOnlineResultList(jsonSearchString);

		// An empty response string, returned after a connection failure or a non-OK status, parses
		// to null here. Malformed JSON is caught inside jSonToObject and also yields null.
		if (worldWeatherOnlineResultList == null) {
			Log.d("GeoCoder_Library",
					"worldWeatherOnlineResultList is null");
			return null;
		}

		Search_api search_api = worldWeatherOnlineResultList.getSearch_api();

		if (search_api == null) {
			Log.d("GeoCoder_Library", "search_api is null");
			return null;
		}

		List<Result> SearchResultWWO = search_api.getResult();

		if (SearchResultWWO == null) {
			Log.d("GeoCoder_Library",
					"SearchResultWWO is null");
			return null;
		}

		Log.d("GeoCoder_Library",
				"SearchResultWWO size=" + SearchResultWWO.size());

		Iterator<Result> iterator = SearchResultWWO.iterator();

		GeoCoderPoint geoPoint = null;

		while (iterator.hasNext()) {

			Result result = iterator.next();

			// Fields missing from a result stay empty strings, so the address built later keeps
			// both slashes. For example, area Paris with no region and country France gives
			// Paris//France.
			String areaName = "";
			String country = "";
			String region = "";
			String timezone = "";

			// Only the first element of each list is used; any further names, countries, regions
			// or offsets in the result are ignored.
			if (result.getAreaName() != null) {
				AreaName areaNameObject = result.getAreaName().iterator()
						.next();
				areaName = areaNameObject.getValue();
			}

			if (result.getCountry() != null) {
				Country countryObject = result.getCountry().iterator().next();
				country = countryObject.getValue();
			}

			if (result.getRegion() != null) {
				Region regionObject = result.getRegion().iterator().next();
				region = regionObject.getValue();
			}

			if (result.getTimezone() != null) {

				Timezone timezoneObject = result
						.getTimezone().iterator().next();

				Log.d("GeoCoder_Library","SearchResultWWO getTimeZone="
								+ timezoneObject.getOffset());

				// The offset is kept as the raw string from the response and is not parsed here.
				timezone = timezoneObject.getOffset();
			}

			geoPoint = getGeoPointByWWOResult(result, areaName, country,
					region, timezone);

			arrayListGeoCoderPoint.add(geoPoint);
		}

		return arrayListGeoCoderPoint;
	}

	/**
	 * The result's latitude and longitude strings go through Double.parseDouble, so a non-numeric
	 * value throws NumberFormatException and ends the whole list build.
	 */
	public GeoCoderPoint getGeoPointByWWOResult(Result result, String areaName,
			String country, String region, String timeZone) {

		GeoCoderPoint newPoint;

		Double latitude, longitude;

		latitude = Double.parseDouble(result.getLatitude());
		longitude = Double.parseDouble(result.getLongitude());

		newPoint = new GeoCoderPoint(latitude, longitude);

		// The address joins area, region and country in that order, while the location and country
		// names also get their own fields.
		newPoint.setAddress(areaName + "/" + region + "/" + country);
		newPoint.setLocationName(areaName);
		newPoint.setCountryName(country);

		newPoint.setLatitude(latitude);
		newPoint.setLongitude(longitude);

		newPoint.setTimeZoneOffset(timeZone);
		
		Log.d("GeoCoder_Library","SettingsAbstract getGeoPointByWWOResult result.latitude="
				+ latitude + " result.longitude=" + longitude);
		return newPoint;
	}

	// Returns the name of the first result, falling back to the short
	// address and then the full address
	public String getCurrentLocationName(Context context, double latitude,
			double longitude) throws IOException {
		// Stays null when the lookup fails or finds nothing. A found point always yields a
		// non-null string, at worst an empty one.
		String locationName = null;

		GeoInfoWorldWeatherOnline geoInfoWorldWeatherOnline = new GeoInfoWorldWeatherOnline(
				context);

		ArrayList<GeoCoderPoint> arrayListGeoCoderPoint = geoInfoWorldWeatherOnline
				.getSearchListFromWWO(latitude, longitude);

		if ((arrayListGeoCoderPoint != null) && (arrayListGeoCoderPoint.size() >= 1)) {

			GeoCoderPoint geoCoderPoint = arrayListGeoCoderPoint.get(0);

			locationName = geoCoderPoint.getLocationName();

			// A name made only of whitespace counts as missing. Because getGeoPointByWWOResult
			// stores areaName as the location name, an empty area name falls through to the short
			// address and then to the full area/region/country string.
			if ((locationName == null) || (locationName.trim().equals(""))) {
				locationName = geoCoderPoint.getAddressShort();

			}

			if ((locationName == null) || (locationName.trim().equals(""))) {
				locationName = geoCoderPoint.getAddress();

			}

			if (locationName == null) {
				locationName = "";
			}

		}

		return locationName;
	}

	// Returns the time zone offset of the first result for the given coordinates
	public String getTimeZoneOffset(Context context, double latitude,
			double longitude) throws IOException {
		// Null when the lookup fails or returns no points; otherwise the first point's offset, or
		// an empty string if that point has none.
		String TimeZoneOffset = null;

		GeoInfoWorldWeatherOnline geoInfoWorldWeatherOnline = new GeoInfoWorldWeatherOnline(
				context);

		ArrayList<GeoCoderPoint> arrayListGeoCoderPoint = geoInfoWorldWeatherOnline
				.getSearchListFromWWO(latitude, longitude);

		if ((arrayListGeoCoderPoint != null) && (arrayListGeoCoderPoint.size() >= 1)) {

			GeoCoderPoint geoCoderPoint = arrayListGeoCoderPoint.get(0);

			TimeZoneOffset = geoCoderPoint.getTimeZoneOffset();

			if (TimeZoneOffset == null) {
				TimeZoneOffset = "";
			}

		}

		return TimeZoneOffset;
	}

}
