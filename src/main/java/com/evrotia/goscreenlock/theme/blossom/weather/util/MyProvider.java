/*
 * Keeps nine string settings in a private SharedPreferences file and serves them through a content
 * provider. insert writes each known column found in the ContentValues under the column name plus
 * "_key". query reads all nine back into a single-row MatrixCursor whose columns are columnNames,
 * using defaults for unset keys. The URI, projection and selection are never consulted, and delete
 * and update do nothing.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class MyProvider extends ContentProvider {

	public static final Uri providerUri = Uri.parse("content://com.evrotia.goscreenlock.theme.blossom.util.myprovider");

	/**
	 * The order here fixes both the cursor's column order and the index query uses for each
	 * preference key.
	 */
	public static final String[] columnNames = new String[]{"f_tscale", "f_location",
		"f_location_lasttime", "f_cityId", "f_cityName", "f_countryName", "f_stateName",
		"f_timeZone","f_isManToAuto"};

	private final String prefsName = "com.evrotia.goscreenlock.theme.blossom.themedate";

	public MyProvider() {

	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SharedPreferences preferences = getContext().getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// Unset keys fall back to "1" for f_location, "0" for f_tscale, f_location_lasttime and
		// f_isManToAuto, and null for the city, country, state and time zone fields.
		Object[] result = new Object[]{preferences.getString(columnNames[0] + "_key", "0"),
			preferences.getString(columnNames[1] + "_key", "1"),
			preferences.getString(columnNames[2] + "_key", "0"),
			preferences.getString(columnNames[3] + "_key", null),
			preferences.getString(columnNames[4] + "_key", null),
			preferences.getString(columnNames[5] + "_key", null),
			preferences.getString(columnNames[6] + "_key", null),
			preferences.getString(columnNames[7] + "_key", null),
			preferences.getString(columnNames[8] + "_key", "0")};

		return buildCursor(result);
	}

	private MatrixCursor buildCursor(Object[] result) {
		MatrixCursor cursor = new MatrixCursor(columnNames);
		cursor.addRow(result);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SharedPreferences preferences = getContext().getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		for(String name : columnNames) {
			// Columns missing from values, or mapped to null, keep their stored value.
			if (values.get(name) != null) {
				// The cast requires string values; an Integer under any of these names throws
				// ClassCastException.
				editor.putString(name + "_key", (String) values.get(name));
			}
		}
		// commit writes synchronously before returning; insert returns null even when the write
		// succeeds.
		editor.commit();
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
