/*
 * Builds a menu screen of tappable rows that each hand off to a shared helper: feedback, other
 * apps, rating, help and about dialogs, and a purchase link. onCreate loads the layout and
 * attaches one click listener per row. Help and about go through showDialog, so the activity's
 * onCreateDialog builds them from the helper by id. The purchase row is wired only when the pro
 * check fails and is hidden otherwise.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import android.util.Log;

public class OtherActivity extends Activity

{
	protected SharedPreferences.Editor editor;
	protected SharedPreferences sharedPreferences;
	private String searchQueryString;
	private CharSequence[] searchResultItems;
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	LinearLayout linearLayoutSetLocationContainer;
	CheckBox checkBoxUseMyLocation;
	CheckBox checkBoxUseMetric;

	protected void onCreate(Bundle icicle)

	{
		super.onCreate(icicle);
		// Opens the preferences file in private mode and keeps one editor for it in a protected
		// field, so later writes go through the same editor.
		sharedPreferences = getSharedPreferences(
				"DATABASEINFO", Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// The no-title feature must be requested before setContentView, because Android throws if
		// a window feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.otheractivity);
		LinearLayout linearLayoutBugReportContainer = (LinearLayout) findViewById(R.id.linearLayoutBugReportContainer);
		linearLayoutBugReportContainer
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A new helper is created on each click, and the activity is passed in as
						// the context the helper works with.
						CommonLibrary commonLibrary = new CommonLibrary();
						commonLibrary.feedBackCommand(OtherActivity.this);
					}
				});

		LinearLayout linearLayoutOtherApplicationContainer = (LinearLayout) findViewById(R.id.linearLayoutOtherApplicationContainer);

		linearLayoutOtherApplicationContainer
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonLibrary commonLibrary = new CommonLibrary();
						commonLibrary
								.getDIALOG_OTHERAPP(OtherActivity.this);
					}
				});

		LinearLayout linearLayoutHelpContainer = (LinearLayout) findViewById(R.id.linearLayoutHelpContainer);
		linearLayoutHelpContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The help and about ids must match the cases in onCreateDialog. The dialog is built on
				// first show and reused after that.
				OtherActivity.this.showDialog(CommonLibrary.DIALOG_HELP);

			}
		});

		LinearLayout linearLayoutAboutContainer = (LinearLayout) findViewById(R.id.linearLayoutAboutContainer);
		linearLayoutAboutContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OtherActivity.this
						.showDialog(CommonLibrary.DIALOG_INFO);

			}
		});

		LinearLayout linearLayoutRateThisApp = (LinearLayout) findViewById(R.id.linearLayoutRateThisApp);

		linearLayoutRateThisApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonLibrary commonLibrary = new CommonLibrary();
				commonLibrary
				.showAndroidMarketThisApp(OtherActivity.this);
			}
		});
		
		LinearLayout linearLayoutBuyProContainer = (LinearLayout) findViewById(R.id.linearLayoutBuyProContainer);

		// Only non-pro installs get a listener on the purchase row. Pro installs have the row set
		// to GONE, which also removes the space it would take in the layout.
		if (Constants.isProVersion(getApplicationContext()) != true) {
			linearLayoutBuyProContainer
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the store listing through an ACTION_VIEW intent, letting
							// whichever app handles the market: scheme resolve it.
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.ixvadex.paid.MyPosition")));
						}
					});
		}
		else
		{
			linearLayoutBuyProContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * The framework calls this only the first time showDialog is used with a given id. The dialog
	 * it returns is kept by the activity and shown again for later calls with that id. Ids that
	 * match no case give null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Log.d("Myposition", "SettingsActivity onCreateDialog");
		CommonLibrary commonLibrary = new CommonLibrary();
		switch (id) {

		
		case CommonLibrary.DIALOG_INFO: {
			dialog = commonLibrary.getDIALOG_INFO(this);
		}
			break;

		
		case CommonLibrary.DIALOG_HELP: {
			dialog = commonLibrary.getDIALOG_HELP(this);
		}
			break;

		
		case CommonLibrary.DIALOG_OTHERAPP: {
			commonLibrary.getDIALOG_OTHERAPP(this);
		}
			break;
		}

		return dialog;

	}

}
