/*
 * A read-only content provider that exposes screenshot rows and an image file to other apps. query
 * returns the "_data" and "mime_type" columns of the row whose id is the URI's last path segment.
 * openFile hands out a read-only descriptor for one fixed file. insert, update and delete throw
 * UnsupportedOperationException.
 */
package com.ixvadex.MyPositionLibrary;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MyContentProvider extends ContentProvider {
	private static final String URI_MATCHER = null;
	private DbAdapter dbadapter;
	private SQLiteDatabase mydatabase;

	/**
	 * A relative string is prefixed with Constants.getUriContent(), and an absolute URI is
	 * returned unchanged.
	 */
	public static String constructUri(String uri) {
		Uri mUri = Uri.parse(uri);
		if(!mUri.isAbsolute())
			return Constants.getUriContent()+uri;
		return uri;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, final String mode)
	throws FileNotFoundException {
		System.out.println("  uri__" + uri.toString());
		System.out.println("  uri.getPath()__" + uri.getPath());
		// The requested URI is only logged. The file opened is always "myposition.jpeg" under
		// Constants.getContentProviderFileUrl(), read-only whatever mode is passed.
		String fileName = Constants.getContentProviderFileUrl() +"myposition.jpeg";

		return ParcelFileDescriptor.open(new File(fileName), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public String getType(Uri uri) 
	{
		// Every URI reports image/jpeg, whether or not it exists.
		return "image/jpeg";

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) 
	{
		long rowId=0;
		
		try
		{
			// A last segment that is not a number leaves rowId at 0, so the query selects _id=0.
			rowId=Long.parseLong(uri.getLastPathSegment());
			System.out.println("  rowId__" + rowId);
		}
		catch(Exception ex)
		{	
		}
		
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		
		qBuilder.setTables("contentprovider");
		// Opened lazily once, read-only and apart from DbAdapter, then kept open for the
		// provider's lifetime.
		if (mydatabase == null) mydatabase = SQLiteDatabase.openDatabase(getContext().getDatabasePath("mypositiondata8").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		
		String[] columns = projection;
		// A null projection falls back to the path and MIME type columns.
		if (columns == null) columns = new String[] { "_data", "mime_type"}; 
		return qBuilder.query(mydatabase, 
				columns, 
				"_id="+rowId, null, 
				null, null, null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

}
