/*
 * Serves search suggestions as rows built from a places autocomplete answer. query takes the typed
 * text from the Uri, fetches JSON through PlacesDetailsGoogle.getJsonString, and maps each
 * prediction to a row of id, description and reference. Every failure, from blank input to an
 * unreadable answer, returns an empty cursor with the same columns rather than null or an
 * exception, so the search view simply shows no suggestions. All write calls are refused.
 */
package com.ixvadex.MyPosition;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ixvadex.geocoderlibrary.ConstantsGeoCoderLibrary;
import com.ixvadex.geocoderlibrary.PlacesDetailsGoogle;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Place suggestions for the search view, taken from the places autocomplete service. Each row
 * carries the place reference in the intent data id column, which the activity passes to the
 * places details lookup.
 */
public class SuggestionProvider extends ContentProvider {
	private static final String LOG_TAG = "Myposition";

	/**
	 * Every returned cursor has this row layout, empty or not: a running id, the shown text, and
	 * the reference handed on when a row is picked.
	 */
	private static final String[] COLUMNS = { BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };

	@Override
	public boolean onCreate() {
		// There is nothing to set up; returning true tells the framework the provider loaded.
		return true;
	}

	/**
	 * The framework calls this off the UI thread, so the autocomplete call blocks here. The typed
	 * text is the last path segment after "search_suggest_query". Any failure gives an empty
	 * cursor.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String typedText = uri.getLastPathSegment();
		// When nothing has been typed, the Uri ends at the query path itself, and that path must
		// not be sent as input.
		if (SearchManager.SUGGEST_URI_PATH_QUERY.equals(typedText)) {
			typedText = null;
		}
		// Input that is blank or only whitespace is never sent to the service.
		if (typedText == null || typedText.trim().length() == 0) {
			return new MatrixCursor(COLUMNS);
		}

		try {
			// URL-encoding stops spaces and symbols in the typed text from breaking the query
			// string.
			String json = PlacesDetailsGoogle.getJsonString("http://" + ConstantsGeoCoderLibrary.getPlacesDomain()
					+ "/place/autocomplete/json?input=" + URLEncoder.encode(typedText, "UTF-8"));
			if (json == null) {
				return new MatrixCursor(COLUMNS);
			}

			JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
			// A missing status, or any status other than OK, gives an empty cursor.
			if (!answer.has("status") || !"OK".equals(answer.get("status").getAsString())) {
				return new MatrixCursor(COLUMNS);
			}
			JsonArray predictions = answer.getAsJsonArray("predictions");
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			// Ids run 0, 1, 2 and so on, in the order of the answer.
			int id = 0;
			for (JsonElement element : predictions) {
				JsonObject prediction = element.getAsJsonObject();
				cursor.addRow(new Object[] { id++,
						prediction.get("description").getAsString(),
						prediction.get("reference").getAsString() });
			}
			return cursor;
		} catch (IOException e) {
			Log.d(LOG_TAG, "place autocomplete failed: " + e);
			return new MatrixCursor(COLUMNS);
		} catch (JsonParseException | IllegalStateException e) {
			// Not JSON, or not shaped like an autocomplete answer
			Log.d(LOG_TAG, "place autocomplete answer not understood: " + e);
			return new MatrixCursor(COLUMNS);
		}
	}

	/**
	 * Every Uri is reported as suggestion data.
	 */
	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The provider is read-only: insert, delete and update all throw.
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}
}
