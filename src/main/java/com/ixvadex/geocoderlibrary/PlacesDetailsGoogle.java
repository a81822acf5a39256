/*
 * Looks up one place by its reference and turns the answer into a GeoCoderPoint. Constructing the
 * object starts an AsyncTask: doInBackground calls getPlaceDetails, which fetches the JSON through
 * getJsonString and parses it with Gson, and onPostExecute passes the result, possibly null, to
 * the listener. getJsonString is also called directly for other requests to the places host.
 */
package com.ixvadex.geocoderlibrary;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixvadex.geocoderlibrary.pojo.GeoCoderPoint;
import com.ixvadex.geocoderlibrary.pojo.PlaceDetailsResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the details of a place picked from the autocomplete suggestions. The request starts in
 * the constructor and its result reaches the listener on the UI thread.
 */
public class PlacesDetailsGoogle {
	public static final String LOG_TAG = "GeoCoderLibrary";
	/**
	 * Set in the constructor before the task starts, so onPostExecute always finds it.
	 */
	private OnResultReceivedListener onResultReceivedListener;

	public PlacesDetailsGoogle(OnResultReceivedListener listener, String reference) {
		this.onResultReceivedListener = listener;
		// AsyncTask.execute has to be called on the UI thread, so this object must be constructed
		// there.
		new PlaceDetailsTask().execute(reference);
	}

	/**
	 * Expects a successful answer: a null result, geometry or location throws
	 * NullPointerException. Besides the position, only the name and the formatted address are
	 * copied.
	 */
	public static GeoCoderPoint getGeoCoderPointFromPlaceDetailsResult(Context context,
			PlaceDetailsResult placeDetailsResult) {
		PlaceDetailsResult.Result result = placeDetailsResult.getResult();
		PlaceDetailsResult.Location location = result.getGeometry().getLocation();

		GeoCoderPoint geoCoderPoint = new GeoCoderPoint(location.getLat(), location.getLng());
		geoCoderPoint.setLocationName(result.getName());
		geoCoderPoint.setAddress(result.getFormattedAddress());
		return geoCoderPoint;
	}

	/**
	 * Returns null when the call fails, the answer is not 200, does not parse, or its status is
	 * not "OK".
	 */
	private static PlaceDetailsResult getPlaceDetails(String reference) {
		try {
			String json = getJsonString("http://" + ConstantsGeoCoderLibrary.getPlacesDomain()
					+ "/place/details/json?reference=" + URLEncoder.encode(reference, "UTF-8"));
			// Gson returns null for null input, so a non-200 answer reaches the null check below.
			PlaceDetailsResult placeDetailsResult = new Gson().fromJson(json, PlaceDetailsResult.class);
			if (placeDetailsResult == null || !"OK".equals(placeDetailsResult.getStatus())) {
				return null;
			}
			return placeDetailsResult;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The body of a GET on the places service, or null when it answers other than 200.
	 */
	public static String getJsonString(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 gives null, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(LOG_TAG, url + " answered " + conn.getResponseCode());
				return null;
			}

			StringBuilder json = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line;
			// readLine drops line breaks, so a body of several lines is joined into one line; JSON
			// parsing does not depend on them.
			while ((line = reader.readLine()) != null) {
				json.append(line);
			}
			reader.close();
			return json.toString();
		} finally {
			// Disconnects on every path, including the null return and read failures.
			conn.disconnect();
		}
	}

	private class PlaceDetailsTask extends AsyncTask<String, Integer, PlaceDetailsResult> {

		@Override
		protected PlaceDetailsResult doInBackground(String... references) {
			// Only the first reference passed to execute is used.
			return getPlaceDetails(references[0]);
		}

		@Override
		protected void onPostExecute(PlaceDetailsResult placeDetailsResult) {
			// Runs on the UI thread. A null result means the details could not be fetched.
			onResultReceivedListener.onResultReceived(placeDetailsResult);
		}
	}

	public interface OnResultReceivedListener {
		void onResultReceived(PlaceDetailsResult placeDetailsResult);

		void onNetworkFailed(String e);
	}
}
