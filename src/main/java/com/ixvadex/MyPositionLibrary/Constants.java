/*
 * Holds app-wide names and paths: the preference file name, log tag, database and image file
 * names, content URI, provider authorities and files directory, plus a pro-version check read from
 * resources.
 */
package com.ixvadex.MyPositionLibrary;

import android.content.Context;

public class Constants {
	private static final int VERSION_BUILD = 0;

	private static final int VERSION_PLAY_MARKET = VERSION_BUILD;
	// 1
	@SuppressWarnings("unused")
	private static final int VERSION_AMAZON = 1;
	// 2
	@SuppressWarnings("unused")
	private static final int VERSION_AMAZON_KINDLE = 2;
	// 3
	@SuppressWarnings("unused")
	private static final int VERSION_NOOK = 3;

	private static final int VERSION_PLAY_MARKET_PRO = 4;

	@SuppressWarnings("unused")
	private static final int VERSION_AMAZON_PRO = 5;

	@SuppressWarnings("unused")
	private static final int VERSION_AMAZON_KINDLE_PRO = 6;

	@SuppressWarnings("unused")
	private static final int VERSION_NOOK_PRO = 7;

	public static final String SHARED_PREFS_NAME = "DATABASEINFO";

	public static final String LOG_TAG = "Myposition";

	/**
	 * Exact, case-sensitive comparison, so a resource value of "True" counts as not pro.
	 */
	public static boolean isProVersion(Context context) {
		return context.getString(R.string.isproversion).equals("true");
	}

	public static String getUriContent() {
		return "content://com.ixvadex.myposition/";
	}

	/**
	 * Read from resources, unlike getSuggestionProviderAuthority, whose value is fixed in code.
	 */
	public static String getAuthoritySuggestionProvider(Context context) {
		return context.getString(R.string.authority_search_suggestion_provider);
	}

	public static String getSuggestionProviderAuthority() {

		return "com.ixvadex.MyPosition.SuggestionProvider";
	}

	public static String getContentProviderFileUrl() {

		return "/data/data/com.ixvadex.MyPosition/files/";
	}

	public static final String DATABASE_NAME = "sendtcdata1";

	public static final String fileNameImage = "myposition.jpeg";
}
