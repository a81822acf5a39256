package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' ads AdListener (an ad service): empty callbacks for the app to
 * override.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
