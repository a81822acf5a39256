/*
 * Robolectric tests that drive the shared screens by tapping rows, preferences and dialog buttons,
 * then check what each tap left behind: the latest AlertDialog and its title, or the next intent
 * the application started. The helpers click and press, and the searchOffline steps, idle the main
 * looper after acting so posted handlers have run before anything is read. assertView and
 * assertFeedback each take exactly one started intent and then require the queue to be empty, so
 * every check also proves a tap started nothing extra. The static CommonLibrary.isCreatedBefore
 * flag is reset around each test because it outlives a test in the same JVM and decides whether a
 * created screen counts as a new app start.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** OtherActivity, Settings, the drawing screen's EULA and the no-network branch of the search. */
@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {
	/**
	 * Publisher page URI that both OtherActivity and Settings must open.
	 */
	private static final String PUBLISHER = "market://search?q=pub:SamplePublisher";
	/**
	 * Pro page URI shared by every buy-pro route in both screens.
	 */
	private static final String PRO = "market://details?id=com.ixvadex.paid.MyPosition";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Resetting both before and after keeps the flag false even when a test fails midway or
	 * another test class runs next.
	 */
	@Before
	@After
	public void freshProcess() {
		// With the flag false, the next created activity behaves as the first of a new process.
		CommonLibrary.isCreatedBefore = false;
	}

	@Test
	public void otherActivityRows() {
		// setup() runs create through resume, so the rows are laid out and clickable.
		OtherActivity a = Robolectric.buildActivity(OtherActivity.class).setup().get();
		a.findViewById(R.id.linearLayoutBugReportContainer).performClick();
		// Each assert pops its intent, so the order of clicks and asserts must match; a leftover
		// intent would be read by the next assertView.
		assertFeedback();
		a.findViewById(R.id.linearLayoutOtherApplicationContainer).performClick();
		assertView(PUBLISHER);
		a.findViewById(R.id.linearLayoutHelpContainer).performClick();
		assertDialog("Help");
		a.findViewById(R.id.linearLayoutAboutContainer).performClick();
		assertDialog("About");
		a.findViewById(R.id.linearLayoutRateThisApp).performClick();
		assertView("market://details?id=com.ixvadex.MyPosition");
		// Visibility is checked separately because performClick fires the listener even on a
		// hidden view.
		View buyPro = a.findViewById(R.id.linearLayoutBuyProContainer);
		assertEquals(View.VISIBLE, buyPro.getVisibility());
		buyPro.performClick();
		assertView(PRO);
	}

	@Test
	public void settingsRows() {
		Settings a = Robolectric.buildActivity(Settings.class).setup().get();
		click(a, "key_preference_select_about");
		assertDialog("About");
		click(a, "key_preference_select_help");
		assertDialog("Help");
		click(a, "key_preference_select_otherapplications");
		assertView(PUBLISHER);
		click(a, "key_preference_select_bugreport");
		assertFeedback();
		click(a, "key_preference_buypro_row1");
		// The dialog is kept so the second buy-pro row can be checked against the same instance.
		AlertDialog buyPro = assertDialog("Buy Pro");
		// press idles the looper, so the button handler's startActivity has run before assertView
		// reads the queue.
		press(buyPro, DialogInterface.BUTTON_POSITIVE);
		assertView(PRO);
		click(a, "key_preference_buypro_row2");
		// The second buy-pro row reshows the very same AlertDialog instance instead of building
		// another.
		assertSame(buyPro, assertDialog("Buy Pro"));
		// The dialog's own image button is a third route to the pro page.
		buyPro.findViewById(R.id.ImageButtonBuyPro).performClick();
		assertView(PRO);
		// The negative button only dismisses: no intent follows.
		press(buyPro, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(buyPro.isShowing());
		assertNull(next());
	}

	@Test
	public void eulaOnFirstStartThenStartsCounted() {
		// Mode 0 is MODE_PRIVATE; this file is read after each start to see what the EULA flow
		// stored.
		SharedPreferences prefs = app.getSharedPreferences("ABSOLUTELYFIRSTRUN", 0);
		SmsRiseActivity first = Robolectric.buildActivity(SmsRiseActivity.class).setup().get();
		AlertDialog eula = assertDialog("License Agreement");
		// Not cancelable, so Back cannot skip the choice.
		assertFalse(shadowOf(eula).isCancelable());
		press(eula, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());
		// declined: the next start asks again
		Robolectric.buildActivity(SmsRiseActivity.class).setup();
		// A fresh dialog on the new activity shows that declining stored nothing.
		AlertDialog again = assertDialog("License Agreement");
		assertNotSame(eula, again);
		press(again, DialogInterface.BUTTON_POSITIVE);
		// Accepting stores the flag and counts this start, taking the counter from 0 to 1.
		assertTrue(prefs.getBoolean("isEULAACCEPTED", false));
		assertEquals(1, prefs.getInt("appStartCounter", 0));
		assertNull(next());
		// a second screen in the same process is not another app start
		Robolectric.buildActivity(SmsRiseActivity.class).setup();
		// isCreatedBefore is still true from the previous start, so the counter stays at 1.
		assertEquals(1, prefs.getInt("appStartCounter", 0));
		CommonLibrary.isCreatedBefore = false;
		// Clearing the flag acts as a new process: the counter goes from 1 to 2, and with the EULA
		// accepted no EULA dialog is created.
		SmsRiseActivity second = Robolectric.buildActivity(SmsRiseActivity.class).setup().get();
		assertEquals(2, prefs.getInt("appStartCounter", 0));
		assertNull(shadowOf(second).getDialogById(CommonLibrary.DIALOG_EULA));
		assertNull(next());
		CommonLibrary.isCreatedBefore = false;
		Robolectric.buildActivity(SmsRiseActivity.class).setup();
		assertEquals(3, prefs.getInt("appStartCounter", 0));
		// At a count of 3 the start also opens the publisher page.
		assertView(PUBLISHER);
	}

	@Test
	public void searchWithoutNetworkShowsCroutonAndNoLookup() {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// First offline case: no active network at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		searchOffline(c);
		// Second offline case: a network object exists but is disconnected; both must give the
		// same crouton.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		searchOffline(c);
	}

	private void searchOffline(ActivityController<MainActivity> c) {
		// Clears the crouton from the earlier call so the check sees only this search's message.
		Crouton.cancelAllCroutons();
		// newIntent delivers the search to the running activity instead of creating a new one.
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Paris"));
		idleMainLooper();
		MainActivity a = c.get();
		assertTrue(shows(a.findViewById(R.id.linearLayoutForCrouton), "No internet connection!!"));
		// No dialog with id 45 and no result marker show that no lookup ran.
		assertNull(shadowOf(a).getDialogById(45));
		assertNull(a.markerSearchResult);
	}

	/**
	 * Depth-first search for a TextView whose text matches exactly; views that are neither a match
	 * nor a ViewGroup give false.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	/** Clicks the preference's row in the list, as a tap does. */
	private static void click(Settings a, String key) {
		// Rows are matched by identity with the Preference found by key; a key not on the screen
		// clicks nothing, and the caller's later assert fails.
		ListView list = a.getListView();
		Object p = a.getPreferenceScreen().findPreference(key);
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == p) list.performItemClick(null, i, i);
		}
		idleMainLooper();
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idleMainLooper();
	}

	private static AlertDialog assertDialog(String title) {
		// Reads the most recently created AlertDialog, so it must follow directly after the action
		// that shows it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(title, shadowOf(d).getTitle().toString());
		return d;
	}

	private Intent next() {
		// Pops one intent from the application's started-activity queue; null when it is empty.
		return shadowOf(app).getNextStartedActivity();
	}

	private void assertView(String uri) {
		Intent i = next();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(uri, i.getDataString());
		assertNull(next());
	}

	private void assertFeedback() {
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@publisher.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("My Position Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the ending of the body is checked, so any text before the version line is allowed.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("App Version=1.0 (1)\n"));
		assertNull(next());
	}
}
