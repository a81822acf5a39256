/*
 * Wraps one SQLite database holding a single contentprovider table of file path, MIME type,
 * rounded latitude and longitude, and two blob columns. open() must be called before any write or
 * query, since mDb is only assigned there, and close() releases the helper afterwards. The table
 * is built from the COLUMNS_CONTENTPROVIDER definitions through createTableString. Every insert,
 * update, delete and single-row query addresses rows by the _id key.
 */
package com.ixvadex.MyPositionLibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbAdapter {

	public static final String KEY_EMAIL = "email";

	public static final String KEY_SHA1DKEY = "sha1dkey";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public static final String KEY_BODY = "body";
	public static final String KEY_TITLE = "title";

	public static final String KEY_CONTENTPROVIDER_LINK = "_data";
	public static final String KEY_CONTENTPROVIDER_MIME_TYPE = "mime_type";
	public static final String KEY_CONTENTPROVIDER_BINARYDATA = "binarydata";
	public static final String KEY_CONTENTPROVIDER_THUMB_BINARYDATA = "thumbbinarydata";
	public static final String KEY_CONTENTPROVIDER_ROUNDEDLAT = "roundedLat";
	public static final String KEY_CONTENTPROVIDER_ROUNDEDLNG = "roundedLng";

	/**
	 * Builds the "create table" sql statement from the column definitions
	 */

	public static String createTableString(String tableName,
			String[] columnsWithDetails) {

		// Appends a comma after each definition, then cuts the last one and closes the
		// parenthesis: table t with {"a int","b text"} gives "create table t (a int,b text);". At
		// least one column is needed, because with none the cut removes the opening parenthesis
		// itself.
		String allColumns = "(";
		for (int i = 0; i < columnsWithDetails.length; i++) {
			allColumns += columnsWithDetails[i] + ",";
		}
		allColumns = allColumns.substring(0, allColumns.length() - 1)+");";

		String finalqueryStrin = "create table " + tableName + " " + allColumns;
		Log.i("sqlQuery", finalqueryStrin);

		System.out.println("finalqueryStrin==" + finalqueryStrin);
		return finalqueryStrin;
	}
	public static final String KEY_ROWID = "_id";
	public static final String TABLE_NAME_CONTENTPROVIDER = "contentprovider";
	/**
	 * Both blob columns are not null, which is why the overloads without binarydata store a
	 * placeholder array.
	 */
	public static final String[] COLUMNS_CONTENTPROVIDER = new String[] {
			KEY_ROWID + " integer primary key autoincrement",
			KEY_CONTENTPROVIDER_LINK + " text not null",
			KEY_CONTENTPROVIDER_MIME_TYPE + " text not null",
			KEY_CONTENTPROVIDER_ROUNDEDLAT + " text not null",
			KEY_CONTENTPROVIDER_ROUNDEDLNG + " text not null",
			KEY_CONTENTPROVIDER_BINARYDATA + " blob not null",
			KEY_CONTENTPROVIDER_THUMB_BINARYDATA + " blob not null" };

	/**
	 * Projection for the getCONTENTPROVIDER_Cursor queries; its order fixes the column indexes
	 * callers read, 0 for _id through 6 for the thumbnail.
	 */
	public static final String[] COLUMN_NAMES_CONTENTPROVIDER = new String[] {
			KEY_ROWID, KEY_CONTENTPROVIDER_LINK, KEY_CONTENTPROVIDER_MIME_TYPE,
			KEY_CONTENTPROVIDER_ROUNDEDLAT, KEY_CONTENTPROVIDER_ROUNDEDLNG,
			KEY_CONTENTPROVIDER_BINARYDATA, KEY_CONTENTPROVIDER_THUMB_BINARYDATA};

	public void createTable(String tableName, String[] columnsWithDetails) {
		mDb.execSQL(createTableString(tableName, columnsWithDetails));
	}

	/**
	 * Raising DATABASE_VERSION makes onUpgrade run on existing databases, dropping the table with
	 * every stored row.
	 */
	public static final String DATABASE_NAME = "mypositiondata8";
	private static final int DATABASE_VERSION = 8;
	private final Context mCtx;
	
	private static class DatabaseHelper extends SQLiteOpenHelper {


		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(createTableString(TABLE_NAME_CONTENTPROVIDER,
					COLUMNS_CONTENTPROVIDER));

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(Constants.LOG_TAG, "Upgrading database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// oldVersion is not consulted, so every upgrade discards all rows and starts from an
			// empty table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CONTENTPROVIDER);
			onCreate(db);
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public DbAdapter open() throws SQLException {
		// Each call creates a new helper; getWritableDatabase runs onCreate or onUpgrade when
		// needed and throws SQLException if the database cannot be opened.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * There is no IF EXISTS, so dropping a table that does not exist throws SQLException.
	 */
	public void dropTable(String tablename) {
		mDb.execSQL("DROP TABLE " + tablename);

	}

	/**
	 * Returns the new row id, or -1 if the insert fails, for example when a not null column is
	 * given null.
	 */
	public long insertTableCONTENTPROVIDER(String link, String mime_type,
			String roundedLat, String roundedLng, byte[] binarydata, byte[] thumbbinarydata) {

		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_CONTENTPROVIDER_LINK, link);
		initialValues.put(KEY_CONTENTPROVIDER_MIME_TYPE, mime_type);
		initialValues.put(KEY_CONTENTPROVIDER_ROUNDEDLAT, roundedLat);
		initialValues.put(KEY_CONTENTPROVIDER_ROUNDEDLNG, roundedLng);
		initialValues.put(KEY_CONTENTPROVIDER_BINARYDATA, binarydata);
		initialValues.put(KEY_CONTENTPROVIDER_THUMB_BINARYDATA, thumbbinarydata);

		return mDb.insert(TABLE_NAME_CONTENTPROVIDER, null, initialValues);
	}

	/**
	 * Overwrites every column of the row whose _id equals rowId. Returns true only when at least
	 * one row changed, so an unknown id gives false.
	 */
	public boolean updateTableCONTENTPROVIDER(Long rowId, String link,
			String mime_type, String roundedLat, String roundedLng,
			byte[] binarydata, byte[] thumbbinarydata) {

		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_CONTENTPROVIDER_LINK, link);
		initialValues.put(KEY_CONTENTPROVIDER_MIME_TYPE, mime_type);
		initialValues.put(KEY_CONTENTPROVIDER_ROUNDEDLAT, roundedLat);
		initialValues.put(KEY_CONTENTPROVIDER_ROUNDEDLNG, roundedLng);
		initialValues.put(KEY_CONTENTPROVIDER_BINARYDATA, binarydata);
		initialValues.put(KEY_CONTENTPROVIDER_THUMB_BINARYDATA, thumbbinarydata);

		return mDb.update(TABLE_NAME_CONTENTPROVIDER, initialValues, KEY_ROWID
				+ "=" + rowId, null) > 0;
	}
	
	/**
	 * This overload takes no full binary data, so binarydata gets a one-byte array to satisfy its
	 * not null constraint.
	 */
	public long insertTableCONTENTPROVIDER(String link, String mime_type,
			String roundedLat, String roundedLng,  byte[] thumbbinarydata) {

		ContentValues initialValues = new ContentValues();
		byte[] blankbyte = new byte[1];
		initialValues.put(KEY_CONTENTPROVIDER_LINK, link);
		initialValues.put(KEY_CONTENTPROVIDER_MIME_TYPE, mime_type);
		initialValues.put(KEY_CONTENTPROVIDER_ROUNDEDLAT, roundedLat);
		initialValues.put(KEY_CONTENTPROVIDER_ROUNDEDLNG, roundedLng); 
		initialValues.put(KEY_CONTENTPROVIDER_BINARYDATA, blankbyte);
		initialValues.put(KEY_CONTENTPROVIDER_THUMB_BINARYDATA, thumbbinarydata);

		return mDb.insert(TABLE_NAME_CONTENTPROVIDER, null, initialValues);
	}

	/**
	 * Uses the same one-byte placeholder, so any full binary data already stored for that row is
	 * replaced by it.
	 */
	public boolean updateTableCONTENTPROVIDER(Long rowId, String link,
			String mime_type, String roundedLat, String roundedLng, 
			 byte[] thumbbinarydata) {

		ContentValues initialValues = new ContentValues();
		byte[] blankbyte = new byte[1];
		initialValues.put(KEY_CONTENTPROVIDER_LINK, link);
		initialValues.put(KEY_CONTENTPROVIDER_MIME_TYPE, mime_type);
		initialValues.put(KEY_CONTENTPROVIDER_ROUNDEDLAT, roundedLat);
		initialValues.put(KEY_CONTENTPROVIDER_ROUNDEDLNG, roundedLng); 
		initialValues.put(KEY_CONTENTPROVIDER_BINARYDATA, blankbyte);
		initialValues.put(KEY_CONTENTPROVIDER_THUMB_BINARYDATA, thumbbinarydata);

		return mDb.update(TABLE_NAME_CONTENTPROVIDER, initialValues, KEY_ROWID
				+ "=" + rowId, null) > 0;
	}

	/**
	 * True only when a row with that id existed and was removed.
	 */
	public boolean deleteCONTENTPROVIDER_ENTRY(long rowId) {

		return mDb.delete(TABLE_NAME_CONTENTPROVIDER, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	 

	/**
	 * Returns only the link and MIME type of one row, moved to its first row. For an unknown id
	 * the cursor is empty, so callers must check getCount before reading.
	 */
	public Cursor getBinaryHouse_Cursor(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, TABLE_NAME_CONTENTPROVIDER, new String[] {
				KEY_CONTENTPROVIDER_LINK, KEY_CONTENTPROVIDER_MIME_TYPE }, KEY_ROWID + "=" + rowId,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	/**
	 * Returns the full row in COLUMN_NAMES_CONTENTPROVIDER order, positioned on the first row, or
	 * an empty cursor for an unknown id.
	 */
	public Cursor getCONTENTPROVIDER_Cursor(long rowId) throws SQLException {

		Cursor mCursor =
				// SELECT DISTINCT column1 FROM table
				mDb.query(true, TABLE_NAME_CONTENTPROVIDER,
						// (String table, String[] columns, String selection,
						// String[] selectionArgs, String groupBy, String
						// having,
						// String orderBy, String limit)

						COLUMN_NAMES_CONTENTPROVIDER, KEY_ROWID + "=" + rowId, null, null,
						null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	public Cursor getCONTENTPROVIDER_Cursor() throws SQLException {

		// Autoincrement ids start at 1, so _id > 0 matches every row and this returns the whole
		// table, positioned on the first row.
		Cursor mCursor = mDb.query(true, TABLE_NAME_CONTENTPROVIDER,
				COLUMN_NAMES_CONTENTPROVIDER, KEY_ROWID + ">" + 0, null, null,
				null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	} 
}
