package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Play services' AdSize (an ad service): the smart banner is taken as 50dp
 * high.
 */
public class AdSize {
	/**
	 * Smart banners on the real service vary in height with the screen; this stub always uses
	 * 50dp.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	private final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}

	public int getHeightInPixels(Context context) {
		return (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
