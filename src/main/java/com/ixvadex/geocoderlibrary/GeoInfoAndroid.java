/*
 * Wraps the platform Geocoder for forward lookups by name, reverse lookups by coordinate, and
 * picking a short place name for a coordinate. Each method builds a new Geocoder for the given or
 * stored context in the default locale. Each lets IOException from the geocoder reach the caller.
 */
package com.ixvadex.geocoderlibrary;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoInfoAndroid {

	String geocodedadressText = "";
	Context context;

	public GeoInfoAndroid(Context c) {
		this.context = c;

	}

	/**
	 * Asks for up to 5 matches but uses only the first. Every line is followed by ", ", so lines
	 * "A" and "B" give "A, B, ". No match gives "".
	 */
	public String getGeoCodeByAddress(String localityname) throws IOException {
		String fulladress = "";
		Geocoder coder = new Geocoder(context, Locale.getDefault());
		List<Address> foundAdresses = coder.getFromLocationName(localityname, 5);
		if (foundAdresses.size() > 0) {
			for (int i = 0; i <= foundAdresses.get(0).getMaxAddressLineIndex(); i++) {
				fulladress += foundAdresses.get(0).getAddressLine(i) + ", ";
			}

			return fulladress;
		} else {
			return fulladress;
		}
	}

	/**
	 * Returns the geocoder's list of at most 5 matches unchanged, cast to ArrayList.
	 */
	public ArrayList<Address> getAddressListByName(String localityname)
			throws IOException {
		ArrayList<Address> foundAdres = (ArrayList<Address>) (new Geocoder(
				context, Locale.getDefault())).getFromLocationName(localityname,
				5);

		return foundAdres;
	}

	/**
	 * Joins the lines of the single nearest address the same way as getGeoCodeByAddress, with a
	 * trailing ", ". No address gives "".
	 */
	public String geoCodeByCoordinates(double xroundedLat, double xroundedLng)
			throws IOException {
		String fulladress = "";

		Geocoder coder = new Geocoder(context, Locale.getDefault());

		List<Address> foundAdresses;

		foundAdresses = coder.getFromLocation(xroundedLat, xroundedLng, 1);
		if (foundAdresses.size() > 0) {

			for (int i = 0; i <= foundAdresses.get(0).getMaxAddressLineIndex(); i++) {
				fulladress += foundAdresses.get(0).getAddressLine(i) + ", ";
			}

			return fulladress;

		} else {

			return fulladress;
		}

	}
	
	/**
	 * Takes the first address and walks locality, feature name, sub-locality, sub-admin area,
	 * admin area and country, moving on while the value is null or blank. A final null becomes "".
	 * A null or empty address list also gives "".
	 */
	public String getCurrentLocationName(Context context, double lat, double lng) throws IOException {
	    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
	    List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
	    String locationName = "";

	    if(null != addresses && addresses.size() != 0) {
	        Address address = addresses.get(0);
	        locationName = address.getLocality();
	        if(null == locationName || locationName.trim().equals("")) {
	            locationName = address.getFeatureName();
	        }
	        if(null == locationName|| locationName.trim().equals("")) {
	            locationName = address.getSubLocality();
	        }
	        if(null == locationName || locationName.trim().equals("")) {
	            locationName = address.getSubAdminArea();
	        }
	        if(null == locationName || locationName.trim().equals("")) {
	            locationName = address.getAdminArea();
	        }
	        if(null == locationName || locationName.trim().equals("")) {
	            locationName = address.getCountryName();
	        }
	        if(null == locationName) {
	            locationName = "";
	        }
	    }

	    return locationName;
	}

}
