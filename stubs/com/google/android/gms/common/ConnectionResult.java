package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (the served client needs the Play services
 * app, which the host lacks): only the SUCCESS code.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
