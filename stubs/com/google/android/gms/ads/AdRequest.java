package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' AdRequest (an ad service): an empty request, since no ad
 * service is rebuilt.
 */
public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
