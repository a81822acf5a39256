/*
 * Robolectric tests for the geocoder library on its own: coordinate lookups in the weather cache,
 * and current-location names taken from the device geocoder with the cache as fallback. They reuse
 * SearchTest's stub server through its static start and stop methods. They also reuse its
 * DeviceGeocoder shadow, whose static address list is reset before each test and set to null to
 * make device lookups throw.
 */
package com.ixvadex.geocoderlibrary;

import android.content.Context;
import android.location.Address;

import com.ixvadex.MyPositionLibrary.SearchTest;
import com.ixvadex.MyPositionLibrary.SearchTest.DeviceGeocoder;
import com.ixvadex.geocoderlibrary.pojo.GeoCoderPoint;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The place search library's own rules (behind the search by text), against the in-process stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class GeocoderLibraryTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		SearchTest.startServer();
	}

	@AfterClass
	public static void stopServer() {
		SearchTest.stopServer();
	}

	@Before
	public void knownAddresses() {
		DeviceGeocoder.addresses = new ArrayList<>();
	}

	@Test
	public void coordinateLookupGivesTheNearestPlaceFirstWithItsNameAndTimeZone() throws Exception {
		GeoInfoWorldWeatherOnline weather = new GeoInfoWorldWeatherOnline(context);
		List<GeoCoderPoint> near = weather.getSearchListFromWWO(35.7, 139.7);
		// Three cache points come back for the position, nearest first, and the time zone offset
		// is a decimal string such as 9.0.
		assertEquals(3, near.size());
		GeoCoderPoint first = near.get(0);
		assertEquals("Tokyo", first.getLocationName());
		assertEquals("Tokyo/Tokyo/Japan", first.getAddress());
		assertEquals(35.6762, first.getLatitude(), 1e-9);
		assertEquals(139.6503, first.getLongitude(), 1e-9);
		assertEquals("9.0", first.getTimeZoneOffset());
		assertEquals("Tokyo", weather.getCurrentLocationName(context, 35.7, 139.7));
		assertEquals("9.0", weather.getTimeZoneOffset(context, 35.7, 139.7));
		// south and west of the zero lines
		assertEquals("Rio de Janeiro", weather.getCurrentLocationName(context, -22.9, -43.2));
		assertEquals("-3.0", weather.getTimeZoneOffset(context, -22.9, -43.2));
		// a UTF-8 name
		assertEquals("São Paulo", weather.getCurrentLocationName(context, -23.5, -46.6));
	}

	@Test
	public void currentLocationNameSkipsBlankFieldsAndFallsBackToTheWeatherCache() throws Exception {
		GeoCoderIxvaDex geocoder = new GeoCoderIxvaDex(context, "");
		// The blank locality is skipped, so the sub-admin area is chosen ahead of the admin area.
		Address a = SearchTest.address(" ", 40.42, -3.70);
		a.setSubAdminArea("Madrid Region");
		a.setAdminArea("Community of Madrid");
		DeviceGeocoder.addresses.add(a);
		assertEquals("Madrid Region", geocoder.getCurrentLocationName(context, 40.42, -3.70));

		// With the device geocoder throwing, the name comes from the weather cache.
		DeviceGeocoder.addresses = null;
		assertEquals("Paris", geocoder.getCurrentLocationName(context, 48.85, 2.35));
	}
}
