/*
 * Base activity with a helper that starts loading an ad into a given banner view.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base Activity of the screens that show an ad banner in the free build.
 */
public abstract class ActivityAbstractAds extends Activity {

	public void initComponentsAdsRelated_PLAYSERVICES(AdView adView) {
		// A default request, with no targeting options set.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
}
