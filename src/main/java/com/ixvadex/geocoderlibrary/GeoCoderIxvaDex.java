/*
 * Turns a free-text place search into a list of points on a background thread and hands the list
 * to a listener. Setting the listener starts a SearchTask at once, so the query must already be
 * set through the constructor. The task asks the platform geocoder first, retrying once on a null
 * result. It turns each address into a point with a display name, a joined short address and a
 * reverse-geocoded address. Only when that step yields null does it fall back to
 * GeoInfoWorldWeatherOnline. A separate method names a coordinate, again trying the platform
 * geocoder first.
 */
package com.ixvadex.geocoderlibrary;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;

import com.ixvadex.geocoderlibrary.pojo.GeoCoderPoint;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class GeoCoderIxvaDex {
	/**
	 * Default query, replaced by the constructor argument.
	 */
	public String searchQueryString = "Ankara";
	Context context = null;
	ArrayList<GeoCoderPoint> searchResultListGeoCoderPoint;
	public OnResultReceivedListener onResultReceivedListener;
	public static final String LOG_TAG = "GeoCoderLibrary";

	public GeoCoderIxvaDex(Context c, String xSearchString) {
		this.context = c;
		searchQueryString = xSearchString;
	}

	/**
	 * The listener is assigned before the task starts, so it is in place when onPostExecute runs.
	 * Each call launches another search task.
	 */
	public void setOnResultReceivedListener(OnResultReceivedListener l) {
		this.onResultReceivedListener = l;
		new SearchTask().execute(new Integer[] { 1 });

	}

	/**
	 * Returns null only when both lookups give null; each lookup failure is caught and printed.
	 * Otherwise it returns one point per address, in order. An empty address list gives an empty,
	 * non-null list, which doInBackground passes on without using the fallback.
	 */
	protected ArrayList<GeoCoderPoint> getSearchListFromAndroid() {
		ArrayList<GeoCoderPoint> arrayListGeoCoderPoint = new ArrayList<GeoCoderPoint>();
		ArrayList<Address> searchResultListAdress = null;
		GeoInfoAndroid geoinfo = new GeoInfoAndroid(context);

		try {
			searchResultListAdress = geoinfo
					.getAddressListByName(searchQueryString);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// retry once if the first lookup failed
		if (searchResultListAdress == null) {

			try {

				searchResultListAdress = geoinfo
						.getAddressListByName(searchQueryString);
			} catch (IOException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A null return is the signal doInBackground uses to try the second provider.
		if (searchResultListAdress == null) {
			arrayListGeoCoderPoint = null;
		} else {
			Iterator<Address> iterator = searchResultListAdress.iterator();
			while (iterator.hasNext()) {
				Address address = iterator.next();
				GeoCoderPoint geoPoint = getGeoPointByAndroidSearchResultList(
						context, address);
				arrayListGeoCoderPoint.add(geoPoint);
			}
		}
		return arrayListGeoCoderPoint;

	}

	/**
	 * Builds one point from an address. addressShort joins every address line with ", ", so lines
	 * "A" and "B" give "A, B". The display name takes the first non-null of locality, feature name
	 * and country, falling back to the same joined lines. Each point costs one extra
	 * reverse-geocode call for its full address.
	 */
	public GeoCoderPoint getGeoPointByAndroidSearchResultList(Context context,
			Address address) {
		String addressShort = "";

		String adressByCoordinate = getAddressByCoordinate(context, address);
		getCoordinateAddress(address);
		int maxAddressLineIndex = address.getMaxAddressLineIndex();
		for (int j = 0; j <= maxAddressLineIndex; j++) {
			addressShort += address.getAddressLine(j);
			if (j < maxAddressLineIndex)
				addressShort += ", ";
		}
		String addressToShow = "";
		if (address.getLocality() != null) {
			addressToShow = address.getLocality();
		} else if (address.getFeatureName() != null) {
			addressToShow = address.getFeatureName();
		} else if (address.getCountryName() != null) {
			addressToShow = address.getCountryName();
		} else {
			for (int j = 0; j <= maxAddressLineIndex; j++) {
				addressToShow += address.getAddressLine(j);
				if (j < maxAddressLineIndex)
					addressToShow += ", ";
			}
		}

		GeoCoderPoint geoPoint = new GeoCoderPoint(address.getLatitude(),
				address.getLongitude());

		geoPoint.setAddress(adressByCoordinate);
		geoPoint.setCountryName(address.getCountryName());
		geoPoint.setLocationName(addressToShow);
		geoPoint.setAddressShort(addressShort);
		geoPoint.setLatitude(address.getLatitude());
		geoPoint.setLongitude(address.getLongitude());
		
		Log.d(LOG_TAG, "getGeoPointByAndroidSearchResultList latitude="
						+ geoPoint.getLatitude() + " longitude="
						+ geoPoint.getLongitude());

		return geoPoint;
	}

	/**
	 * Reverse-geocodes the address's own coordinates, returning null if the geocoder throws
	 * IOException.
	 */
	protected String getAddressByCoordinate(Context context, Address address) {
		String adressByCoordinate = null;
		GeoInfoAndroid helper = new GeoInfoAndroid(context);
		try {
			adressByCoordinate = helper.geoCodeByCoordinates(
					address.getLatitude(), address.getLongitude());

		} catch (IOException e) {

			e.printStackTrace();
		}

		return adressByCoordinate;
	}

	/**
	 * Builds ",,,lat,lng" from each coordinate's decimal text with the point removed. The digits
	 * are padded with zeros to at least 9 characters, then cut to 7, or 8 when a minus sign is
	 * present. Example: 39.92 gives "3992", padded to "399200000", cut to "3992000"; -3.5 gives
	 * "-35", padded to "-35000000", cut to "-3500000".
	 */
	protected String getCoordinateAddress(Address address) {
		String latitudeDegree = "";
		String longitudeDegree = "";
		String coordinateAddress;

		String latitudeString = "" + address.getLatitude();
		String longitudeString = "" + address.getLongitude();

		latitudeDegree = latitudeString.replace(".", "");
		longitudeDegree = longitudeString.replace(".", "");

		for (; latitudeDegree.length() < 9;) {

			latitudeDegree = latitudeDegree.concat("0");
		}
		if (latitudeDegree.contains("-")) {
			latitudeDegree = latitudeDegree.substring(0, 8);
		} else {
			latitudeDegree = latitudeDegree.substring(0, 7);
		}

		for (; longitudeDegree.length() < 9;) {
			longitudeDegree = longitudeDegree.concat("0");
		}
		if (longitudeDegree.contains("-")) {
			longitudeDegree = longitudeDegree.substring(0, 8);
		} else {
			longitudeDegree = longitudeDegree.substring(0, 7);
		}

		coordinateAddress = ",,," + latitudeDegree + "," + longitudeDegree;
		return coordinateAddress;
	}

	/**
	 * Returns the platform geocoder's name for the point. On IOException it asks
	 * GeoInfoWorldWeatherOnline instead, and returns "" if that also throws IOException. Other
	 * exception types are not caught here.
	 */
	public String getCurrentLocationName(Context context, double lat,
			double lng) {

		Log.d(LOG_TAG, "getCurrentLocationNameByDevice  ");

		String locationName = "";

		GeoInfoAndroid geoInfoAndroid = new GeoInfoAndroid(context);
		try // if load not successful
		{
			locationName = geoInfoAndroid.getCurrentLocationName(context, lat, lng);

		} catch (IOException e1) {
			GeoInfoWorldWeatherOnline mobilerisecweoinfo = new GeoInfoWorldWeatherOnline(
					context);			
			try {
				locationName = mobilerisecweoinfo.getCurrentLocationName(context, lat,
						lng);
			} catch (IOException e) {
				e.printStackTrace();
			}

			e1.printStackTrace();
		}

		return locationName;
	}

	public class SearchTask extends
			AsyncTask<Integer, Integer, ArrayList<GeoCoderPoint>>

	{
		@Override
		protected void onPreExecute() {

			// A null or empty query cancels the task before it starts, so onPostExecute is not
			// called and the listener receives no result.
			if (searchQueryString == null || searchQueryString.length() <= 0) {
				cancel(true);

			}

		}

		@Override
		public void onCancelled() {
			super.onCancelled();

		}

		/**
		 * Runs off the UI thread. An empty list from the platform geocoder is returned as is; only
		 * null triggers the second provider.
		 */
		@Override
		protected ArrayList<GeoCoderPoint> doInBackground(
				Integer... dummyInts) {

			// First try to get Android Geo Search Result List
			ArrayList<GeoCoderPoint> arrayListGeoPoint = getSearchListFromAndroid();
			// If Android Geo Search doesn't return a result try to
			// worldweatheronline
			if (arrayListGeoPoint == null) {
				GeoInfoWorldWeatherOnline mobilerisecweoinfo = new GeoInfoWorldWeatherOnline(
						context);
				arrayListGeoPoint = mobilerisecweoinfo
						.getSearchListFromWWO(searchQueryString);
			}
			return arrayListGeoPoint;

		}

		/**
		 * Runs on the UI thread, so the listener may update views directly.
		 */
		@Override
		protected void onPostExecute(ArrayList<GeoCoderPoint> arrayListGeoPoint) {
			Log.d(LOG_TAG,"onPostExecute Settings");
			onResultReceivedListener.onResultReceived(arrayListGeoPoint);

		}

	}

	/**
	 * Callback for search results; onResultReceived is the method this class invokes.
	 */
	public interface OnResultReceivedListener {
		void onResultReceived(ArrayList<GeoCoderPoint> resultArray);

		void onNetworkFailed(String e);

	}

}
