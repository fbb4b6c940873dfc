/*
 * Keeps ten theme settings as strings in one private SharedPreferences file and exposes them
 * through a content provider. insert copies the given columns into the preferences and commits
 * them, and query returns a single-row MatrixCursor of all ten columns, using defaults for missing
 * keys. The static helpers go through the ContentResolver at CONTENT_URI rather than reading the
 * preferences directly: saveFirstIn and saveSetting insert, and isFirstIn and loadBgSettings
 * query. sBgIndexs and sColorIndex are shared static state that loadBgSettings fills and
 * saveSetting writes back. delete and update change nothing and return 0.
 */
package com.evrotia.goscreenlock.theme.blossom;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.evrotia.goscreenlock.theme.blossom.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ThemeSetProvider extends ContentProvider {

	private static List<Object> sObjectCache = new ArrayList<Object>();

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	public static final Uri CONTENT_URI = Uri.parse("content://com.evrotia.goscreenlock.theme.blossom.extdata");

	public static void clearObjectCache() {
		sObjectCache.clear();
	}

	static {
		sUriMatcher.addURI("com.evrotia.goscreenlock.theme.blossom.extdata", "t_pic", 0);
	}

	public static String sBgIndexs = "";
	public static String sColorIndex = "";

	/**
	 * The order matters: query fills its row by position in this order, and isFirstIn reads index
	 * 3, which is first_in.
	 */
	private static final String[] COLUMN_NAMES = new String[] { "f_folderpath", "f_currpicpath", "show_weather",
			"first_in", "background", "gesture", "Lattice", "reset", "f_backgroundColor", "f_colorIndex" };

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(
				"com.evrotia.goscreenlock.theme.blossom.extdata.themedate", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		// Every value is cast to String, so a non-String value under one of these keys throws
		// ClassCastException; an absent key gives null and leaves the stored value as it was.
		String folderPath = (String) values.get(COLUMN_NAMES[0]);
		// For the first eight columns, an empty string is skipped like null, so those settings
		// cannot be cleared to an empty value through insert.
		if (folderPath != null && !folderPath.equals("") && !folderPath.equals("")) {
			editor.putString(COLUMN_NAMES[0], folderPath);
		}

		String currPicPath = (String) values.get(COLUMN_NAMES[1]);

		if (currPicPath != null && !currPicPath.equals("") && !currPicPath.equals("")) {
			editor.putString(COLUMN_NAMES[1], currPicPath);
		}

		String showWeather = (String) values.get(COLUMN_NAMES[2]);

		if (showWeather != null && !showWeather.equals("") && !showWeather.equals("")) {

			editor.putString(COLUMN_NAMES[2], showWeather);

		}

		String firstIn = (String) values.get(COLUMN_NAMES[3]);

		if (firstIn != null && !firstIn.equals("") && !firstIn.equals("")) {
			editor.putString(COLUMN_NAMES[3], firstIn);
		}

		String background = (String) values.get(COLUMN_NAMES[4]);
		if (background != null && !background.equals("") && !background.equals("")) {
			editor.putString(COLUMN_NAMES[4], background);
		}

		String gesture = (String) values.get(COLUMN_NAMES[5]);

		if (gesture != null && !gesture.equals("") && !gesture.equals("")) {
			editor.putString(COLUMN_NAMES[5], gesture);
		}

		String Lattice = (String) values.get(COLUMN_NAMES[6]);

		if (Lattice != null && !Lattice.equals("") && !Lattice.equals("")) {
			editor.putString(COLUMN_NAMES[6], Lattice);
		}

		String reset = (String) values.get(COLUMN_NAMES[7]);

		if (reset != null && !reset.equals("") && !reset.equals("")) {
			editor.putString(COLUMN_NAMES[7], reset);
		}

		String backgroundColor = (String) values.get(COLUMN_NAMES[8]);
		// These last two columns also store empty strings, so saveSetting can overwrite them with
		// an empty value.
		if (backgroundColor != null) {
			editor.putString(COLUMN_NAMES[8], backgroundColor);
		}

		String colorIndex = (String) values.get(COLUMN_NAMES[9]);
		if (colorIndex != null) {
			editor.putString(COLUMN_NAMES[9], colorIndex);
		}

		// commit writes synchronously, so a query made after insert returns sees the new values.
		editor.commit();

		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(
				"com.evrotia.goscreenlock.theme.blossom.extdata.themedate", Context.MODE_PRIVATE);

		// The defaults apply to keys that were never stored: for example, first_in is "0" (so
		// isFirstIn is true), background is "-1", Lattice is "4" and show_weather is "true".
		Object[] values = { pref.getString(COLUMN_NAMES[0], ""), pref.getString(COLUMN_NAMES[1], "0"),
				pref.getString(COLUMN_NAMES[2], "true"), pref.getString(COLUMN_NAMES[3], "0"),
				pref.getString(COLUMN_NAMES[4], "-1"), pref.getString(COLUMN_NAMES[5], "0"),
				pref.getString(COLUMN_NAMES[6], "4"), pref.getString(COLUMN_NAMES[7], "0"),
				pref.getString(COLUMN_NAMES[8], ""), pref.getString(COLUMN_NAMES[9], "") };

		return buildCursor(values);

	}

	private MatrixCursor buildCursor(Object[] values) {
		MatrixCursor cursor = new MatrixCursor(COLUMN_NAMES);
		cursor.addRow(values);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	public static void saveFirstIn(Context context, int value) {
		ContentValues values = new ContentValues();
		// The int is stored as its decimal string, so 1 becomes "1", which isFirstIn later parses
		// back.
		values.put(COLUMN_NAMES[3], "" + value);
		context.getContentResolver().insert(CONTENT_URI, values);
	}

	public static boolean isFirstIn(Context context) {
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
		boolean result = false;
		if (cursor != null) {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// A stored first_in below 1, such as the default "0", means first entry; after
				// saveFirstIn(context, 1) this returns false. A non-numeric value throws
				// NumberFormatException.
				int firstIn = Integer.parseInt(cursor.getString(3));
				cursor.close();
				if (firstIn < 1) {
					result = true;
				}
			}
		}

		return result;
	}

	public static void loadBgSettings(Context context) {
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
		if (null != cursor) {
			try {
				if (cursor.moveToFirst()) {
					// Columns are looked up by name; if the cursor has no row, both statics keep
					// their previous values.
					sBgIndexs = cursor.getString(cursor.getColumnIndex(COLUMN_NAMES[8]));
					sColorIndex = cursor.getString(cursor.getColumnIndex(COLUMN_NAMES[9]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
				cursor = null;
			}
		}
	}

	public static void saveSetting(Context context) {
		// The current static values are sent as they are, so calling this before loadBgSettings or
		// before setting them writes the initial empty strings over the stored values.
		DebugLog.debug(null, "saveSetting: ThemeSetProvider.sBgIndexs =" + sBgIndexs);
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAMES[8], sBgIndexs);
		values.put(COLUMN_NAMES[9], sColorIndex);
		context.getContentResolver().insert(CONTENT_URI, values);
	}
}
