/*
 * Robolectric tests for the drawing screen SmsRiseActivity, opened the way the map screen opens
 * it, on a solid-colour snapshot file. open() builds the activity, accepts the EULA and waits
 * until the view draws the snapshot. Tests then drive the screen through toolbar views,
 * options-menu titles and activity results. They read the outcome from the canvas record, started
 * intents, provider rows, toasts and croutons. For the SMS tests, MediaStandIn replaces the media
 * store by keeping inserted images in memory, and a ServicesStubServer reached through
 * myposition.upload.domain receives the uploads. OneAddressGeocoder makes every reverse geocode
 * return ADDRESS, which share and SMS texts must contain.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvadex.ImageWorks.CropImage;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.ServicesStubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Drawing screen (SmsRiseActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OneAddressGeocoder.class)
public class SmsRiseActivityTest {
	/**
	 * ARGB colours: SNAP fills the snapshot, and BLUE and RED are looked up among the colour
	 * picker's swatches.
	 */
	static final int SNAP = 0xFF2080C0, BLUE = 0xFF0000FF, RED = 0xFFFF0000;
	static final String ADDRESS = OneAddressGeocoder.ADDRESS;


	/** The device's media store ("media") as the host provides it: each inserted image kept in memory. */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * Keyed by the URI that insert returns, so a test can read back what the app wrote.
		 */
		final Map<Uri, ByteArrayOutputStream> images = new ConcurrentHashMap<>();
		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			Uri image = ContentUris.withAppendedId(uri, images.size() + 1);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			images.put(image, bytes);
			ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
			// The output supplier returns the same buffer each time, so everything the app writes
			// lands in images; the input supplier reads a fresh copy of the bytes written so far.
			resolver.registerOutputStreamSupplier(image, () -> bytes);
			resolver.registerInputStreamSupplier(image, () -> new ByteArrayInputStream(bytes.toByteArray()));
			return image;
		}
		/**
		 * The other operations have no effect: update always reports one row and query returns no
		 * cursor.
		 */
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 1; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
	}

	Context context;
	File snapshot;

	@Before
	public void setUp() throws Exception {
		// CommonLibrary's static flag would otherwise carry over from an earlier test's activity.
		CommonLibrary.isCreatedBefore = false;
		Crouton.cancelAllCroutons();
		context = RuntimeEnvironment.getApplication();
		// Each test gets a freshly written snapshot in the files dir before any screen opens.
		snapshot = picture(context, "myposition.jpeg", SNAP);
	}

	@After
	public void tearDown() {
		Crouton.cancelAllCroutons();
		// The SMS tests set the upload host; clearing it keeps the setting out of later tests.
		System.clearProperty("myposition.upload.domain");
	}

	/** A solid picture saved in the app's files dir, as the map screen saves its snapshot. */
	static File picture(Context context, String name, int color) throws Exception {
		// The 64×48 size is what the crop test relies on when it expects a 48-wide square starting
		// at x 8.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
			// Written as PNG whatever the file name says; BitmapFactory detects the format from
			// the bytes.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return context.getFileStreamPath(name);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked first, so a true condition returns without idling; otherwise
		// the loop asserts the 10000 ms deadline, idles the main looper and sleeps 20 ms before
		// checking again.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** What the view draws, as Robolectric's legacy canvas records it. */
	static String shown(View view) {
		// A text record of the drawing, which open and the result tests search for "Bitmap for
		// file:<path>" or for a bitmap's description.
		return ShadowView.visualize(view);
	}

	/** The colours of the finger paths the view draws. */
	static List<Integer> paths(View view) {
		// A fresh canvas on each call, so the history holds only this draw; the view must have a
		// non-zero size, or createBitmap throws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		List<Integer> colours = new ArrayList<>();
		// One colour per drawn path, in drawing order.
		for (int i = 0; i < drawn.getPathPaintHistoryCount(); i++) colours.add(drawn.getDrawnPathPaint(i).getColor());
		return colours;
	}

	static View find(View view, Predicate<View> predicate) {
		// Depth-first, a parent before its children; returns the first view the predicate accepts,
		// or null.
		if (predicate.test(view)) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), predicate);
			if (found != null) return found;
		}
		return null;
	}

	static void click(Activity activity, String title) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				// Calls onOptionsItemSelected directly and fails unless the activity reports the
				// item as handled.
				assertTrue(activity.onOptionsItemSelected(menu.getItem(i)));
				return;
			}
		}
		fail("no menu item " + title);
	}

	Intent intent(int carrier) {
		// The snapshot path travels as the intent's action, and the rounded position 47.5, 8.25
		// becomes the maps?q=47.5,8.25 link that the share and SMS tests look for.
		return new Intent(snapshot.getPath()).setClass(context, SmsRiseActivity.class)
				.putExtra("roundedLat", 47.5).putExtra("roundedLng", 8.25).putExtra("carrier", carrier);
	}

	/** Starts the screen as the map screen does, accepts the EULA and waits for the snapshot. */
	SmsRiseActivity open(int carrier) throws Exception {
		final SmsRiseActivity activity = Robolectric.buildActivity(SmsRiseActivity.class, intent(carrier)).setup().get();
		Dialog eula = shadowOf(activity).getDialogById(CommonLibrary.DIALOG_EULA);
		// The EULA shows on some starts only; when it shows, its positive button is pressed.
		if (eula != null && eula.isShowing()) ((AlertDialog) eula).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Blocks until the view's drawing record names the snapshot file, so later touches draw
		// over a loaded picture.
		waitFor(() -> shown(activity.editview).contains("Bitmap for file:" + snapshot.getPath()));
		return activity;
	}

	static void stroke(View view, float y) {
		long t = SystemClock.uptimeMillis();
		// One horizontal stroke at height y: down at x 20, moves to 60 and 100, and up at 100, all
		// with the same timestamp.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] xs = { 20, 60, 100, 100 };
		for (int i = 0; i < actions.length; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], xs[i], y, 0));
	}

	static void pickColour(Activity activity, final int color) {
		// Toolbar buttons are found by ids named after their drawables; this click opens the
		// colour dialog, which is then read as the latest dialog.
		activity.findViewById(R.drawable.ic_menu_edit).performClick();
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Clicks the clickable swatch whose ColorDrawable background has exactly this colour, then
		// OK to apply it.
		find(root, v -> v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == color
				&& v.hasOnClickListeners()).performClick();
		find(root, v -> v instanceof Button && "OK".contentEquals(((Button) v).getText())).performClick();
	}

	static String croutonText(Activity activity) {
		// The first TextView inside the crouton layout, or null when no crouton is shown.
		TextView text = (TextView) find(activity.findViewById(R.id.linearLayoutForCrouton), v -> v instanceof TextView);
		return text == null ? null : text.getText().toString();
	}

	@Test
	public void opensOnSnapshotWithFirstStartCrouton() throws Exception {
		SmsRiseActivity first = open(2);
		// On the first start the EULA dialog exists and the first-start crouton is shown.
		assertNotNull(shadowOf(first).getDialogById(CommonLibrary.DIALOG_EULA));
		assertEquals(context.getString(R.string.FirstComeCroutonSmsRiseActivity), croutonText(first));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the first crouton runs out

		// A second open in the same test shows no crouton.
		SmsRiseActivity second = open(2);
		assertNull(croutonText(second));
	}

	/**
	 * With hdpi (density 1.5), a seek-bar progress p gives a stroke width of max(p, 1) × 1.5, so
	 * progress 20 gives 30 and progress 0 gives 1.5.
	 */
	@Test
	@Config(qualifiers = "hdpi")
	public void toolBarDrawsDeletesAndSetsFingerColourAndSize() throws Exception {
		SmsRiseActivity activity = open(2);
		MyView view = activity.editview;
		pickColour(activity, BLUE);
		assertEquals(BLUE, view.getPaintFinger().getColor());
		stroke(view, 20);
		pickColour(activity, RED);
		stroke(view, 60);
		assertEquals(Arrays.asList(BLUE, RED), paths(view));
		// This button removes only the latest path, RED here; the next button clears every path.
		activity.findViewById(R.drawable.ic_input_delete48).performClick();
		assertEquals(Arrays.asList(BLUE), paths(view));
		activity.findViewById(R.drawable.ic_menu_delete).performClick();
		assertEquals(Arrays.asList(), paths(view));

		for (int progress : new int[] { 20, 0 }) {
			activity.findViewById(R.drawable.ic_menu_pendiameter).performClick();
			// The size dialog is looked up by id after the button click; its seek bar is then set
			// and confirmed.
			AlertDialog size = (AlertDialog) shadowOf(activity).getDialogById(SmsRiseActivity.DIALOG_FINGER_SIZE);
			((SeekBar) find(size.getWindow().getDecorView(), v -> v instanceof SeekBar)).setProgress(progress);
			size.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The new width is applied through the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Math.max(progress, 1) * 1.5f, view.getPaintFinger().getStrokeWidth(), 0.5f);
		}

		View toolBar = activity.findViewById(R.id.HorizontalScrollViewToolBarMenu);
		// The same menu title toggles the toolbar off and back on.
		click(activity, "Tool Bar");
		assertEquals(View.GONE, toolBar.getVisibility());
		click(activity, "Tool Bar");
		assertEquals(View.VISIBLE, toolBar.getVisibility());
	}

	@Test
	public void shareSavesDrawingAndSendsStreamOfItsRow() throws Exception {
		SmsRiseActivity activity = open(2);
		// Holds the row id from the first share, so the second share can be checked for reusing
		// the row.
		long rowId = -1;
		for (int share = 0; share < 2; share++) {
			click(activity, context.getString(R.string.menu_share));
			final ShadowActivity shadow = shadowOf(activity);
			waitFor(() -> shadow.peekNextStartedActivity() != null);
			Intent send = shadow.getNextStartedActivity();
			// savedRodId in DATABASEINFO holds the row that the share wrote, or the -1 default
			// when none was saved.
			long saved = context.getSharedPreferences("DATABASEINFO", 0).getLong("savedRodId", -1);
			if (share == 1) assertEquals(rowId, saved);
			rowId = saved;
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("image/jpeg", send.getType());
			Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
			// The stream points at the app's provider row rather than at the file, and the row's
			// _data column holds the snapshot path.
			assertEquals(Uri.parse("content://com.ixvadex.myposition/" + rowId), stream);
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ADDRESS));
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("maps?q=47.5,8.25"));
			try (Cursor row = context.getContentResolver().query(stream, null, null, null, null)) {
				assertTrue(row.moveToFirst());
				assertEquals(snapshot.getPath(), row.getString(row.getColumnIndex("_data")));
			}
		}
		DbAdapter db = new DbAdapter(context).open();
		// Two shares leave a single provider row.
		assertEquals(1, db.getCONTENTPROVIDER_Cursor().getCount());
		db.close();
		// The snapshot file is overwritten with the drawing at the view's size.
		Bitmap saved = BitmapFactory.decodeFile(snapshot.getPath());
		assertEquals(activity.editview.getWidth(), saved.getWidth());
		assertEquals(activity.editview.getHeight(), saved.getHeight());
	}

	/** Sends SMS on the screen, returns the sms body of the started smsto intent. */
	static String sendSms(SmsRiseActivity activity) throws Exception {
		click(activity, "Send SMS");
		final ShadowActivity shadow = shadowOf(activity);
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		// The SMS app is opened with a VIEW intent on an smsto: URI that carries the text in
		// sms_body.
		Intent sms = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		return sms.getStringExtra("sms_body");
	}

	@Test
	public void sendSmsUploadsDrawingAndOpensSmsWithLink() throws Exception {
		// Registers the in-memory media store under the authority media, where the app writes the
		// picture that it uploads.
		MediaStandIn media = Robolectric.setupContentProvider(MediaStandIn.class, "media");
		ServicesStubServer server = ServicesStubServer.start(0);
		try {
			System.setProperty("myposition.upload.domain", "127.0.0.1:" + server.getPort());
			SmsRiseActivity activity = open(1);
			String body = sendSms(activity);
			assertTrue(body, body.startsWith("My position: " + ADDRESS));
			// Carrier 1 sends no Google Maps link.
			assertFalse(body, body.contains("maps.google.com"));
			// 13 skips the 12 characters of "Map picture:" plus its line break, leaving only the
			// link.
			String link = body.substring(body.indexOf("Map picture:\n") + 13);
			assertTrue(link, link.startsWith("http://127.0.0.1:" + server.getPort() + "/files/"));
			try (InputStream in = new URL(link).openStream()) {
				byte[] uploaded = in.readAllBytes();
				// The file the server serves must be byte for byte the image that the app wrote to
				// media id 1.
				assertArrayEquals(media.images.get(Uri.parse("content://media/external/images/media/1")).toByteArray(), uploaded);
				assertEquals(activity.editview.getWidth(), BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void sendSmsCarrier3KeepsMapsLinkAndUploadFailureToasts() throws Exception {
		Robolectric.setupContentProvider(MediaStandIn.class, "media");
		ServicesStubServer server = ServicesStubServer.start(0);
		try {
			System.setProperty("myposition.upload.domain", "127.0.0.1:" + server.getPort());
			SmsRiseActivity activity = open(3);
			String body = sendSms(activity);
			// Carrier 3 keeps the maps link in front of the picture link.
			assertTrue(body, body.contains("http://maps.google.com/maps?q=47.5,8.25\nMap picture:\nhttp://127.0.0.1:"));
			// With the server stopped, the next upload fails, shows this toast and starts no SMS
			// activity.
			server.stop();
			click(activity, "Send SMS");
			waitFor(() -> "Sd Card should be avaible.".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}

	@Test
	public void activityResultsSetCropThumbAndLoadGridPicture() throws Exception {
		final SmsRiseActivity activity = open(2);
		final MyView view = activity.editview;
		// A cancelled result for request 1 must pass without throwing.
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);

		File source = picture(context, "gallery.png", 0xFFC04000);
		// A picked image on request 0 starts CropImage rather than being loaded directly.
		activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		cropImage.onSaveClicked();
		Intent cropped = shadowOf(cropImage).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
		Bitmap thumb = cropped.getParcelableExtra("data");
		// The crop thumbnail is a square whose sides are a quarter of the view height.
		assertEquals(view.getHeight() / 4, thumb.getWidth());
		assertEquals(view.getHeight() / 4, thumb.getHeight());
		Bitmap square = shadowOf(thumb).getCreatedFromBitmap();
		// From the 64×48 source, the centred square is 48 wide and starts at x (64 − 48) / 2 = 8.
		assertEquals(8, shadowOf(square).getCreatedFromX());
		assertEquals(48, shadowOf(square).getCreatedFromWidth());
		// Handing the crop result back puts the thumbnail into the view's drawing.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		assertTrue(shown(view).contains(shadowOf(thumb).getDescription()));

		File picked = picture(context, "myposition-1.jpg", 0xFF40A040);
		DbAdapter db = new DbAdapter(context).open();
		// One provider row for the picture, so the gallery grid has a single entry to pick.
		db.insertTableCONTENTPROVIDER(picked.getPath(), "image/jpeg", "1.5", "2.5", new byte[] { 1 });
		db.close();
		// The load button starts GalleryGrid for a result; the result of its first item is fed
		// back, and the picture must then be drawn.
		activity.onSlideMenuClickListener(R.drawable.ic_menu_load);
		ShadowActivity.IntentForResult load = shadowOf(activity).getNextStartedActivityForResult();
		GalleryGrid grid = Robolectric.buildActivity(GalleryGrid.class, load.intent).setup().get();
		GridView gridView = grid.findViewById(R.id.myGridGallery);
		gridView.performItemClick(gridView.getChildAt(0), 0, 0);
		shadowOf(activity).receiveResult(load.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		waitFor(() -> shown(view).contains("Bitmap for file:" + picked.getPath()));

		// a grid result that carries the picture itself under "data"
		Bitmap carried = Bitmap.createBitmap(33, 21, Bitmap.Config.ARGB_8888);
		// Request code 2 with the bitmap under data must put that bitmap into the drawing.
		activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", carried));
		waitFor(() -> shown(view).contains(shadowOf(carried).getDescription()));
	}
}
