package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location LocationListener (the served client needs the Play
 * services app, which the host lacks).
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
