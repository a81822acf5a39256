/*
 * Wraps Android's Geocoder to turn free-text place names into Address lists and coordinates into a
 * one-line address. It also builds the "my position" message text for email and SMS. Each call
 * creates its own Geocoder with the default locale. IOExceptions are printed and swallowed, so
 * callers get "" or null instead of an exception. geocodedadressText keeps the last shortened
 * address built by the message methods.
 */
package com.ixvadex.MyPositionLibrary;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoInfo {

	Context context;
	String geocodedadressText = "";
	
	public GeoInfo(Context context) {
		this.context = context;
	}
	
	
	
	/**
	 * Uses only the first of up to five matches and appends each address line followed by ", ".
	 * For example, the lines "Main St 1" and "Town" give "Main St 1, Town, ". The result is ""
	 * when nothing matches or lookup fails.
	 */
	String getGeoCodeByAddress(String address) {
		String addressResult = "";
	
		Geocoder geocoder = new Geocoder(context,Locale.getDefault());
		try{
    		List<Address> addresses = geocoder.getFromLocationName(address, 5);
	
    		if(addresses.size() > 0) {
    			for(int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++){
    				addressResult += addresses.get(0).getAddressLine(i) + ", ";
    			}
    		}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
			
		return addressResult;
		
	}
	
	ArrayList<Address> getAddressListByName(String address) {
		ArrayList<Address> addressList = null;
	
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try{
    		List<Address> addresses = geocoder.getFromLocationName(address, 5);
			// The List from the Geocoder is cast to ArrayList. Null is returned when lookup throws
			// IOException.
			addressList = (ArrayList<Address>) addresses;
    		
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
			
		return addressList;
		
	}
	
	/**
	 * The reverse of getGeoCodeByAddress: one result at most, formatted the same way with a
	 * trailing ", ".
	 */
	String geoCodeByCoordinates(double xroundedLat, double xroundedLng) {
		String str="";
		
		Geocoder geoCoder= new Geocoder(context, Locale.getDefault());		
		try {
		    List<Address> addresses=geoCoder.getFromLocation(xroundedLat, xroundedLng, 1);
		    if (addresses.size()>0)
		    {
		    	for (int i=0;i<=addresses.get(0).getMaxAddressLineIndex();i++)
		        {
		        	str+=addresses.get(0).getAddressLine(i)+", ";		        	
		        }
		    }	    
		    
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return str;
	}
	
	List<Address> getAddressListWithLocationByName(String address, GeoPoint lowerLeftGeoPoint, GeoPoint upperRightGeoPoint) {
		List<Address> listAddress = null;
		
		// GeoPoint stores microdegrees, so 48137000 / 1E6 = 48.137. The two corners bound the
		// search box.
		double latLL = lowerLeftGeoPoint.getLatitudeE6() / 1E6;
		double longLL = lowerLeftGeoPoint.getLongitudeE6() / 1E6;
		
		double latUR = upperRightGeoPoint.getLatitudeE6() / 1E6;
		double longUR = upperRightGeoPoint.getLongitudeE6() / 1E6;
		
		Geocoder geoCoder= new Geocoder(context, Locale.getDefault());
		try {
			listAddress = geoCoder.getFromLocationName(address, 5, latLL, longLL, latUR, longUR);
			
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return listAddress;
	}
	
	String getEmailSmsMyPositionString(double xroundedLat, double xroundedLng) {
		
		String sms_body = context.getString(R.string.message_body_my_position);
		String googleMapsLink = "http://maps.google.com/maps?q=" + xroundedLat + "," + xroundedLng;
		
		geocodedadressText = geoCodeByCoordinates(xroundedLat, xroundedLng);
		
		if (geocodedadressText != null && geocodedadressText.length() > 0) {
			// trim drops the trailing space, so "A, B, " becomes "A, B,." once the period is
			// added.
			geocodedadressText = geocodedadressText.trim() + ".";
			// Anything over 60 characters is cut to its first 57 plus "...", which is exactly 60.
			if (geocodedadressText.length() > 60) geocodedadressText = geocodedadressText.substring(0, 60 - 3) + "...";
		}
		
		// The address may be "", and the map query is built from the raw coordinates.
		return sms_body + " " + geocodedadressText + "\n" + googleMapsLink;
	}
	
	String getEmailSmsMyPositionString_withoutMapsLink(double xroundedLat, double xroundedLng) {
		
		String sms_body = context.getString(R.string.message_body_my_position);
		
		geocodedadressText = geoCodeByCoordinates(xroundedLat, xroundedLng);
		
		if (geocodedadressText != null && geocodedadressText.length() > 0) {
			geocodedadressText = geocodedadressText.trim() + ".";
			if (geocodedadressText.length() > 60) geocodedadressText = geocodedadressText.substring(0, 60 - 3) + "...";
		}
	
		return sms_body + " " + geocodedadressText;
	}
		
}
