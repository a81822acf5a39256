package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' ads AdListener (not served by any registry here): empty
 * callbacks for the app to override.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
