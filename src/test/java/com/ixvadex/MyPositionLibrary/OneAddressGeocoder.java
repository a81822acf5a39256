package com.ixvadex.MyPositionLibrary;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The device's geocoder for the screen tests: every reverse geocode answers one address at once. */
@Implements(Geocoder.class)
public class OneAddressGeocoder {
	static final String ADDRESS = "1 Harbour Street";

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, ADDRESS);
		return Collections.singletonList(address);
	}
}
