/*
 * Tests for the gallery grid of saved pictures and for the content provider that reads the same
 * table. A DbAdapter opened fresh for each test and closed afterwards inserts rows straight
 * through insertTableCONTENTPROVIDER, using small generated JPEGs. GalleryGrid is then started and
 * driven by taps and long presses, with the context menu read from the latest AlertDialog. The
 * checks are that a cell shows the row's thumbnail bytes, that a tap returns the row's path and
 * coordinates as the activity result, and that a long press either saves to the media provider or
 * deletes the row.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Saved pictures grid and the content provider that shares them. */
@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {
	Context context;
	DbAdapter db;

	@Before
	public void setUp() {
		// The application context is the one the activities use, so they see the rows this adapter
		// writes.
		context = RuntimeEnvironment.getApplication();
		db = new DbAdapter(context).open();
	}

	@After
	public void tearDown() {
		db.close();
	}

	/**
	 * Fills a 40×30 bitmap with one colour and compresses it at quality 90, so every call gives
	 * real decodable JPEG bytes and the colour tells pictures apart.
	 */
	static byte[] jpeg(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static GridView grid(Activity activity) {
		return activity.findViewById(R.id.myGridGallery);
	}

	/** Long-presses a cell and picks the context menu item with that title. */
	static void longPress(GalleryGrid activity, int position, String title) {
		// performLongClick is true only when a listener handled the press, which proves a context
		// menu handler is attached.
		assertTrue(grid(activity).getChildAt(position).performLongClick());
		// Idling lets the context menu dialog appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			// Items are matched by title text, so the string passed in must equal the menu
			// resource exactly.
			if (title.equals(((MenuItem) menu.getListView().getItemAtPosition(i)).getTitle().toString())) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no context menu item " + title);
	}

	@Test
	public void gridShowsSavedPicturesAndTapReturnsPicture() {
		byte[] thumb = jpeg(0xFF0000FF);
		// The sixth argument is the thumbnail; the longitude is the literal string "null".
		db.insertTableCONTENTPROVIDER("/pictures/first.jpg", "image/jpeg", "47.5", "null", jpeg(0xFF00FF00), thumb);
		db.insertTableCONTENTPROVIDER("/pictures/second.jpg", "image/jpeg", "1.5", "2.5", jpeg(0xFFFF0000));
		GalleryGrid activity = Robolectric.buildActivity(GalleryGrid.class).setup().get();
		// Opening the grid shows the long-press hint as a toast.
		assertEquals(context.getString(R.string.toast_press_select_long_delete), ShadowToast.getTextOfLatestToast());
		GridView grid = grid(activity);
		assertEquals(2, grid.getAdapter().getCount());
		Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap();
		// Matching the thumbnail bytes, not the full picture's, proves the cell decodes the
		// thumbnail column.
		assertArrayEquals(thumb, shadowOf(shown).getCreatedFromBytes());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// The picture path comes back as the result intent's action.
		assertEquals("/pictures/first.jpg", result.getAction());
		assertEquals(47.5, result.getDoubleExtra("roundedLat", -1), 0);
		// The "null" longitude string comes back as 0.
		assertEquals(0, result.getDoubleExtra("roundedLng", -1), 0);
		// Carrier 2 is expected although no inserted row sets a carrier.
		assertEquals(2, result.getIntExtra("carrier", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void longPressSavesToGalleryOrDeletes() {
		// Registers MediaStandIn under the "media" authority, so the save-to-gallery insert lands
		// in its images map.
		SmsRiseActivityTest.MediaStandIn media = Robolectric.setupContentProvider(SmsRiseActivityTest.MediaStandIn.class, "media");
		// Saved as the app saves a snapshot: the picture in a file, a one-byte placeholder in binarydata.
		Bitmap snapshot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		snapshot.eraseColor(0xFF00FF00);
		// Stores a real file under the app's files directory plus a row, as the existing comment
		// above describes.
		new Helper().saveBitmapToFile(context, snapshot, db, -1, null, 1.5, 2.5);
		// This row's path names a file that does not exist.
		db.insertTableCONTENTPROVIDER("/pictures/missing.jpg", "image/jpeg", "1.5", "2.5", jpeg(0xFF00FF00), jpeg(0xFF0000FF));
		GalleryGrid activity = Robolectric.buildActivity(GalleryGrid.class).setup().get();
		String save = context.getString(R.string.menu_save_to_gallery);

		// Position 1 is the missing-file row, so saving it shows the error toast.
		longPress(activity, 1, save);
		assertEquals("Error: Screenshot couldn't saved", ShadowToast.getTextOfLatestToast());
		longPress(activity, 0, save);
		// The provider's first insert gets id 1, and the success toast ends with that URI.
		Uri image = Uri.parse("content://media/external/images/media/1");
		assertEquals(context.getString(R.string.toast_screenshot_saved_to_gallery) + ".\n" + image, ShadowToast.getTextOfLatestToast());
		assertEquals(1, media.images.size());
		byte[] saved = media.images.get(image).toByteArray();
		// A width of 40 proves the file's picture was saved, not the one-byte placeholder.
		assertEquals(40, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());

		// Deleting position 1 removes the missing-file row, leaving one row in the grid and in the
		// table.
		longPress(activity, 1, context.getString(R.string.context_menu_delete));
		assertEquals(1, grid(activity).getAdapter().getCount());
		Cursor rows = db.getCONTENTPROVIDER_Cursor();
		assertEquals(1, rows.getCount());
		// The row that remains is the one whose file lies under getFilesDir.
		assertTrue(rows.getString(rows.getColumnIndex("_data")).startsWith(context.getFilesDir().getPath()));
		rows.close();
	}

	/** A device that holds the database of an older version: the upgrade makes the table anew. */
	@Test
	public void olderDatabaseIsUpgraded() {
		// The adapter is closed first, so no open handle remains when the database file is
		// deleted.
		db.close();
		context.deleteDatabase(DbAdapter.DATABASE_NAME);
		SQLiteDatabase older = context.openOrCreateDatabase(DbAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
		older.execSQL(DbAdapter.createTableString(DbAdapter.TABLE_NAME_CONTENTPROVIDER, DbAdapter.COLUMNS_CONTENTPROVIDER));
		// Version 7 makes the next open run the upgrade path from that version.
		older.setVersion(7);
		older.close();
		db = new DbAdapter(context).open();
		// A positive row id shows the table accepts inserts after the upgrade.
		assertTrue(db.insertTableCONTENTPROVIDER("/pictures/first.jpg", "image/jpeg", "1.5", "2.5", jpeg(0xFFFF0000)) > 0);
	}

	@Test
	public void contentProviderAnswersRowPathAndType() {
		long row = db.insertTableCONTENTPROVIDER("/pictures/first.jpg", "image/png", "1.5", "2.5", jpeg(0xFFFF0000));
		db.insertTableCONTENTPROVIDER("/pictures/second.jpg", "image/jpeg", "1.5", "2.5", jpeg(0xFFFF0000));
		// Appending the row id to the provider's URI selects that single row.
		Uri uri = Uri.parse("content://com.ixvadex.myposition/" + row);
		try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
			// Only the addressed row comes back, not the second one.
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals("/pictures/first.jpg", cursor.getString(cursor.getColumnIndex("_data")));
			assertEquals("image/png", cursor.getString(cursor.getColumnIndex("mime_type")));
		}
		// getType answers image/jpeg although this row stores image/png, so the answer does not
		// come from the row's column.
		assertEquals("image/jpeg", context.getContentResolver().getType(uri));
	}
}
