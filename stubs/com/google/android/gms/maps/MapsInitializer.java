package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Play services' MapsInitializer (the served maps have no MapView.getMap() and
 * need the Play services app): there is nothing to initialise.
 */
public final class MapsInitializer {

	public static void initialize(Context context) {
	}
}
