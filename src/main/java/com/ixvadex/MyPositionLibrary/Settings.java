/*
 * Shows the app's preference screen from an XML resource, stored under its own shared-preferences
 * name, and wires several rows to dialogs or actions. onCreate sets the storage name before
 * inflating the XML, registers this activity as a change listener, then attaches click handlers.
 * Dialog rows call showDialog with an id from the shared helper, and onCreateDialog maps that id
 * to the helper's builder. The buy-pro rows get handlers only for non-pro installs. The listener
 * registered in onCreate is removed in onDestroy.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;

public class Settings extends PreferenceActivity implements

SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Names the shared-preferences file behind this screen. It must be set on the preference
	 * manager before addPreferencesFromResource so the inflated preferences read and write this
	 * file.
	 */
	public static final String SHARED_PREFS_NAME = "SendTc_Preferences";
	private static final int DIALOG_CONVERSIONCHOICE = 11;
	Uri currImageURI;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	
		// This has to come before addPreferencesFromResource, since preferences inflated first
		// would bind to the default file.
		getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.preferences);
		
		// Registered here and unregistered in onDestroy, so the pair stays balanced over the
		// activity's life.
		getPreferenceManager().getSharedPreferences()	
				.registerOnSharedPreferenceChangeListener(this);

		loadSpecificPreferences();
		loadOtherFixOptionsPreferences();
	}
	
	private void loadSpecificPreferences()
	{
		// findPreference returns null for a key absent from the inflated XML, so each key used
		// here must exist in the resource or setting the listener throws. Pro installs leave both
		// banner rows without a handler.
		if (Constants.isProVersion(this) != true)
		{
			PreferenceScreen screenPrefBuyProBanner = (PreferenceScreen) getPreferenceScreen().findPreference("key_preference_buypro_row1");
				
			screenPrefBuyProBanner.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {

					showDialog(CommonLibrary.DIALOG_BUYPRO);
					// Returning true marks the click as handled, so the preference's default click
					// handling does not also run.
					return true;
				}
			});
						
			screenPrefBuyProBanner = (PreferenceScreen) getPreferenceScreen().findPreference("key_preference_buypro_row2");
			
			screenPrefBuyProBanner.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {

					showDialog(CommonLibrary.DIALOG_BUYPRO);
					return true;
				}
			});
		}
		

	}
	
	/**
	 * Wires the about, help, other-apps and bug-report rows. The first three route through
	 * showDialog; the bug-report row calls the helper directly with this activity as context.
	 */
	private void loadOtherFixOptionsPreferences() {
		PreferenceScreen screenPrefAbout = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_select_about");
		screenPrefAbout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				showDialog(CommonLibrary.DIALOG_INFO);

				return true;
			}
		});

		PreferenceScreen screenPrefHelp = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_select_help");

		screenPrefHelp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				showDialog(CommonLibrary.DIALOG_HELP);

				return true;
			}
		});
		
		PreferenceScreen screenPrefOtherApp = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_select_otherapplications");

		screenPrefOtherApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				showDialog(CommonLibrary.DIALOG_OTHERAPP);

				return true;
			}
		});
			
		PreferenceScreen screenPrefSuggest = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_select_bugreport");		
		screenPrefSuggest.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				CommonLibrary ixvaDexCommon = new CommonLibrary();
				ixvaDexCommon.feedBackCommand(Settings.this);
				return true;
			}
		});
		

	}

	

	@Override
	protected void onResume() {	
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, matching the registration made in onCreate.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Required by the listener interface; it receives each change to the preferences file while
	 * registered and does nothing with it.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
	}

	/**
	 * Looks up the media DATA column for a content URI and returns its value from the first row;
	 * managedQuery ties the cursor to this activity's lifecycle. getColumnIndexOrThrow throws
	 * IllegalArgumentException if the column is absent. The URI must yield at least one row for
	 * getString to succeed.
	 */
	public String getRealPathFromURI(Uri contentUri) {

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	

	/**
	 * Covers info, help, other-apps and buy-pro, each built by the matching helper method.
	 * Unlisted ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		CommonLibrary ixvaDexCommon = new CommonLibrary();
		Dialog dialog = null;
		switch (id) {

	
		case CommonLibrary.DIALOG_INFO: {
			dialog = ixvaDexCommon.getDIALOG_INFO(this);
		}
			break;

				
		case CommonLibrary.DIALOG_HELP: {
			dialog = ixvaDexCommon.getDIALOG_HELP(this);
		}
		break;

	
		case CommonLibrary.DIALOG_OTHERAPP: {
			dialog = ixvaDexCommon.getDIALOG_OTHERAPP(this);
		}
			break;
			
		case CommonLibrary.DIALOG_BUYPRO: {		
			dialog = ixvaDexCommon.getDIALOG_BUYPRO(this);
		}
			break;
		

		}

		return dialog;

	}

}
