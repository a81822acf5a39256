package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (not served by any registry here): only the
 * SUCCESS code.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
