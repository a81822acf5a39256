package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Play services' MapsInitializer (not served by any registry here): there is
 * nothing to initialise.
 */
public final class MapsInitializer {

	public static void initialize(Context context) {
	}
}
