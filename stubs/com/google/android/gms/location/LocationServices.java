package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' LocationServices (the served client needs the Play services
 * app, which the host lacks): the fused location calls are handed on to Android's LocationManager.
 */
public class LocationServices {

	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {
		private final Map<LocationListener, android.location.LocationListener> wrappers = new HashMap<LocationListener, android.location.LocationListener>();

		/**
		 * Returns the newest last known location over all providers, or null.
		 */
		public Location getLastLocation(GoogleApiClient client) {
			// Whether the client is connected is ignored, and the newest fix by time replaces the
			// fused provider's choice.
			return getNewestLastKnownLocation(client.getContext());
		}

		/**
		 * The newest last known location over all of the device's providers, or null.
		 */
		public static Location getNewestLastKnownLocation(Context context) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location newest = null;
			for (String provider : locationManager.getAllProviders()) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
			return newest;
		}

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
			removeLocationUpdates(client, listener);
			android.location.LocationListener wrapper = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			wrappers.put(listener, wrapper);
			LocationManager locationManager = getLocationManager(client);
			// Priority is ignored, and only providers enabled at this moment are asked. Each uses
			// the request's interval with no minimum distance. Updates arrive on the main looper
			// rather than on the caller's.
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestLocationUpdates(provider, request.interval, 0, wrapper, Looper.getMainLooper());
			}
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener wrapper = wrappers.remove(listener);
			if (wrapper != null) {
				getLocationManager(client).removeUpdates(wrapper);
			}
		}

		private static LocationManager getLocationManager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}
}
