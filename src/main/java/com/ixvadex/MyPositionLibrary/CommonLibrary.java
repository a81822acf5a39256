/*
 * Shared helpers for the app's activities: they open store pages with a web fallback, build the
 * info, help, wait, EULA and buy-pro dialogs, send a feedback email and count app starts.
 * getDIALOG_EULA and firstRun work as a pair: firstRun asks the activity to show DIALOG_EULA until
 * acceptance is stored in the ABSOLUTELYFIRSTRUN preferences, and the accept button then calls
 * firstRun again. The context and activity fields are overwritten by the dialog getters and read
 * by the button listeners only at click time, so a listener uses whatever the latest getter call
 * on the same instance stored.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

public class CommonLibrary {

	/**
	 * Selector values for showAndroidMarket; a value with no branch there, such as
	 * MARKET_SMARTCUBE_PRO (15) or MARKET_MAPSRULER2 (6), keeps the default publisher search.
	 */
	private static final int MARKET_PUBLISHER = 0;
	@SuppressWarnings("unused")
	private static final int MARKET_MYPOSITION = 1;
	public static final int MARKET_MYPOSITION_PRO = 11;
	@SuppressWarnings("unused")
	private static final int MARKET_MAPSRULER = 2;
	@SuppressWarnings("unused")
	private static final int MARKET_MAPSRULER2 = 6;
	public static final int MARKET_MAPSRULER2_PRO = 16;
	@SuppressWarnings("unused")
	private static final int MARKET_WIDGETTIMER = 3;
	public static final int MARKET_WIDGETTIMER_PRO = 13;
	@SuppressWarnings("unused")
	private static final int MARKET_SENDTC = 4;
	public static final int MARKET_SENDTC_PRO = 14;
	public static final int MARKET_SMARTCUBE_PRO = 15;

	/**
	 * Each if overrides the default publisher search URL, and the values differ, so at most one
	 * package page is chosen; for example 16 picks the MapsRuler2Pro details page while 13 matches
	 * nothing and stays on the search. If no app handles the market scheme, startActivity throws
	 * and the catch opens the web page instead; an exception from that second startActivity is not
	 * caught.
	 */
	public void showAndroidMarket(Context context, int marketSelect) {
		try {
			String marketUrl = "market://search?q=pub:SamplePublisher";

			if (marketSelect == MARKET_MYPOSITION) {
				marketUrl = "market://details?id=com.ixvadex.MyPosition";
			}
			if (marketSelect == MARKET_MYPOSITION_PRO) {
				marketUrl = "market://details?id=com.ixvadex.paid.MyPosition";
			}

			if (marketSelect == MARKET_MAPSRULER) {
				marketUrl = "market://details?id=com.ixvadex.MapsRuler2";
			}

			if (marketSelect == MARKET_WIDGETTIMER) {
				marketUrl = "market://details?id=com.ixvadex.WidgetTimer";
			}
			if (marketSelect == MARKET_SENDTC) {
				marketUrl = "market://details?id=com.ixvadex.SendTc";
			}
			if (marketSelect == MARKET_MAPSRULER2_PRO) {
				marketUrl = "market://details?id=com.ixvadex.MapsRuler2Pro";
			}

			Uri marketUri = Uri.parse(marketUrl);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW)
					.setData(marketUri);
			context.startActivity(marketIntent);
		} catch (Exception e) {
			// No market app available: fall back to the web page
			String weblink = "http://publisher.example/mobile/";

			Uri uri = Uri.parse(weblink);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));

		}
	}

	/**
	 * Opens the store page of this app's own package, with the same web fallback as
	 * showAndroidMarket.
	 */
	public void showAndroidMarketThisApp(Context context) {
		try {
			Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
			context.startActivity(new Intent(Intent.ACTION_VIEW).setData(marketUri));
		} catch (Exception e) {
			Uri uri = Uri.parse("http://publisher.example/mobile/");
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	/**
	 * True when an active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and the null check turns
		// that case into false.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static final int DIALOG_INFO = 41;
	public static final int DIALOG_HELP = 42;
	public static final int DIALOG_OTHERAPP = 43;
	public static final int DIALOG_EULA = 44;
	public static final int DIALOG_KEY_WAIT = 45;
	public static final int DIALOG_KEY_SEARCH_RESULTS = 46;
	public static final int DIALOG_SETTINGS = 47;
	public static final int DIALOG_BUYPRO = 48;
	public static final int DIALOG_ABOUT_ERRORANDBUGS = 49;
	public static final int DIALOG_CONNECTIONERROR = 50;
	public static final int DIALOG_KEY_ILIKEIT = 51;
	public static final int DIALOG_KEY_IDONTLIKEIT = 52;
	public static final int DIALOG_KEY_ACCOUNT_LIST = 53;
	public static final int DIALOG_LEGAL_INFORMATION = 54;
	public static final int DIALOG_KEY_WAIT_NO_CANCEL = 55;

	/**
	 * Same spinner as getDIALOG_KEY_WAIT, but the back key cannot dismiss it, so whoever shows it
	 * has to dismiss it.
	 */
	public Dialog getDIALOG_KEY_WAIT_NO_CANCEL(Context context) {
		ProgressDialog dialogwait = new ProgressDialog(context);

		dialogwait.setMessage("Please wait");
		dialogwait.setIndeterminate(true);
		dialogwait.setCancelable(false);

		return dialogwait;
	}

	public Dialog getDIALOG_KEY_WAIT(Context context) {

		ProgressDialog dialogwait = new ProgressDialog(context);

		dialogwait.setMessage(context.getString(R.string.dialog_please_wait));
		dialogwait.setIndeterminate(true);
		dialogwait.setCancelable(true);

		return dialogwait;
	}

	/**
	 * Set by the dialog getters and read later by their click listeners, so each listener sees the
	 * value from the most recent getter call on this instance.
	 */
	private Context context;
	private Activity activity;

	/**
	 * Non-cancelable EULA dialog. Declining clears isCreatedBefore and finishes the activity;
	 * accepting stores isEULAACCEPTED and reruns firstRun, which then takes the counting path
	 * instead of showing this dialog again.
	 */
	public Dialog getDIALOG_EULA(Activity xactivity) {
		this.context = xactivity;
		this.activity = xactivity;
		LayoutInflater factory = LayoutInflater.from(context);
		final View eulaView = factory.inflate(R.layout.eula, null);

		return (new AlertDialog.Builder(context)).setView(eulaView)
				.setCancelable(false)
				.setTitle(context.getString(R.string.eula_title))
				.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						isCreatedBefore = false;

						activity.finish();
					}
				}).setPositiveButton(context.getString(R.string.accept), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						SharedPreferences settings = context
								.getSharedPreferences(PREFERENCE_ABSOLUTELYFIRSTRUN,
										android.content.Context.MODE_PRIVATE);

						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("isEULAACCEPTED", true);
						// commit writes synchronously, so the flag is already stored when firstRun
						// reads it on the next line.
						editor.commit();

						firstRun(activity);
					}
				}).create();
	}

	private static final String PREFERENCE_ABSOLUTELYFIRSTRUN = "ABSOLUTELYFIRSTRUN";

	/**
	 * Set by firstRun and cleared when the EULA is declined; it is static, so every instance in
	 * the process shares it.
	 */
	public static boolean isCreatedBefore = false;

	/**
	 * Until the EULA is accepted, each call only shows DIALOG_EULA and leaves the counter alone.
	 * After that, each call adds one to appStartCounter: the acceptance click itself yields 1 and
	 * shows nothing, and counts 3, 12, 24 and 48 show DIALOG_OTHERAPP. Past 48 no prompt appears
	 * again.
	 */
	public void firstRun(Activity activity) {
		isCreatedBefore = true;

		SharedPreferences settings = activity.getSharedPreferences(
				PREFERENCE_ABSOLUTELYFIRSTRUN,
				android.content.Context.MODE_PRIVATE);

		boolean isEULAACCEPTED = settings.getBoolean("isEULAACCEPTED", false);

		if (!isEULAACCEPTED) {
			activity.showDialog(DIALOG_EULA);
		} else {
			int appStartCounter = settings.getInt("appStartCounter", 0);

			SharedPreferences.Editor editor = settings.edit();
			appStartCounter = appStartCounter + 1;
			editor.putInt("appStartCounter", appStartCounter);
			editor.commit();

			if (appStartCounter != 1) {

				if (appStartCounter == 3 || appStartCounter == 12
						|| appStartCounter == 24 || appStartCounter == 48) {

					activity.showDialog(DIALOG_OTHERAPP);
				}
			}

		}
	}

	/**
	 * Info dialog built from the about layout; its Ok listener does nothing, so the button only
	 * closes the dialog.
	 */
	public Dialog getDIALOG_INFO(Context xcontext) {
		this.context = xcontext;
		LayoutInflater factory = LayoutInflater.from(context);
		final View aboutView = factory.inflate(R.layout.about, null);

		return (new AlertDialog.Builder(context))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(aboutView)

				.setTitle(context.getString(R.string.dialog_info_title))
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
	}

	public Dialog getDIALOG_HELP(Context xcontext) {
		this.context = xcontext;
		LayoutInflater factory = LayoutInflater.from(context);
		final View helpView = factory.inflate(R.layout.help, null);

		return (new AlertDialog.Builder(context))
				.setIcon(android.R.drawable.ic_menu_help).setView(helpView)
				.setTitle(context.getString(R.string.menu_help))
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
	}

	/**
	 * Opens the publisher search in the store and returns null, so no Dialog object comes back for
	 * DIALOG_OTHERAPP.
	 */
	public Dialog getDIALOG_OTHERAPP(Context xcontext) {
		this.context = xcontext;
		showAndroidMarket(context, MARKET_PUBLISHER);
		return null;
	}

	/**
	 * Both the image button inside the layout and the Download button open the pro version's store
	 * page. The dialog is not cancelable, so only Cancel or Download close it; the image button
	 * leaves it open.
	 */
	public Dialog getDIALOG_BUYPRO(Context xcontext) {
		this.context = xcontext;

		LayoutInflater factory = LayoutInflater.from(context);
		final View buyproView = factory.inflate(R.layout.buypro, null);

		final ImageButton buttonMarketBuyPro = (ImageButton) buyproView
				.findViewById(R.id.ImageButtonBuyPro);

		buttonMarketBuyPro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				showAndroidMarket(context, MARKET_MYPOSITION_PRO);
			}

		});

		return (new AlertDialog.Builder(context))
				.setCancelable(false)
				.setIcon(R.drawable.btn_star_big_on_selected)
				.setView(buyproView)
				.setTitle(R.string.dialog_buypro_title)

				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						})

				.setPositiveButton("Download",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								showAndroidMarket(context, MARKET_MYPOSITION_PRO);
							}
						}).create();

	}

	/**
	 * Opens a chooser for a plain-text email whose body is a prompt followed by the device model,
	 * device, release, SDK level and app version, one per line.
	 */
	public void feedBackCommand(Context context) {
		String emailDeviceDetails = "Model=" + android.os.Build.MODEL + "\n"
				+ "Device=" + android.os.Build.DEVICE + "\n" + "Release="
				+ android.os.Build.VERSION.RELEASE + "\n" + "Sdk Version="
				+ android.os.Build.VERSION.SDK + "\n" + "App Version="
				+ getVersionName(context) + "\n";

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "support@publisher.example" });
		emailIntent
				.putExtra(android.content.Intent.EXTRA_SUBJECT,
						context.getString(R.string.app_name) + " Feedback");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				"Please write your suggestion or bug details here...\n\n\n"
						+ emailDeviceDetails);
		context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

	}

	/**
	 * Formats the result as "name (code)", for example versionName 2.1 and versionCode 14 give
	 * "2.1 (14)"; if the package is not found the result stays "0".
	 */
	public String getVersionName(Context context) {
		String version = "0";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

			version = pi.versionName + " (" + Integer.toString(pi.versionCode)
					+ ")";

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
