/*
 * Exposes one SQLite table through a content provider and gives each operation its own URI. The
 * bare table path serves queries only, "/0" serves inserts only and "/1" serves deletes only.
 * Updates always return 0 and getType returns null. onCreate opens the database through the helper
 * and stores it. Every operation checks that stored handle for null, so if opening failed, queries
 * and inserts return null and deletes return 0.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DatabaseContentProvider extends ContentProvider {

	//表名称
	private static final String TB_WEATHER_INFO = "tb_weather_info";

	/**
	 * Maps URIs to the three codes below; any other URI yields NO_MATCH and falls to each method's
	 * default branch.
	 */
	private static final UriMatcher uriMatcher;
	private static final int CIRCLE_WEATHER_INFO = 100;
	private static final int CIRCLE_WEATHER_INFO_0 = 101;
	private static final int CIRCLE_WEATHER_INFO_1 = 102;

	static {
		//构建URI规则匹配
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.evrotia.goscreenlock.theme.blossom.weather.util.provider", TB_WEATHER_INFO, CIRCLE_WEATHER_INFO);
		uriMatcher.addURI("com.evrotia.goscreenlock.theme.blossom.weather.util.provider", TB_WEATHER_INFO + "/0", CIRCLE_WEATHER_INFO_0);
		uriMatcher.addURI("com.evrotia.goscreenlock.theme.blossom.weather.util.provider", TB_WEATHER_INFO + "/1", CIRCLE_WEATHER_INFO_1);
	}
									  
	/**
	 * Each public URI matches one pattern above, so callers must use the one for the operation:
	 * inserting via weatherInfoUri returns null without writing.
	 */
	public static final Uri weatherInfoUri = Uri.parse("content://com.evrotia.goscreenlock.theme.blossom.weather.util.provider/" + TB_WEATHER_INFO);
	public static final Uri weatherInfoUri0 = Uri.parse("content://com.evrotia.goscreenlock.theme.blossom.weather.util.provider/" + TB_WEATHER_INFO + "/0");
	public static final Uri weatherInfoUri1 = Uri.parse("content://com.evrotia.goscreenlock.theme.blossom.weather.util.provider/" + TB_WEATHER_INFO + "/1");

	/**
	 * 数据库帮助类
	 */
	private WeatherDbHelper dbHelper = null;
	/**
	 * sqlite数据库对象
	 */
	private SQLiteDatabase database = null;

	@Override
	public boolean onCreate() {
		dbHelper = new WeatherDbHelper(getContext());
		try {
			database = dbHelper.getReadableDatabase();
		} catch (Exception e) {
			// The failure is swallowed and onCreate still returns true, leaving database null for
			// every later call.
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		case CIRCLE_WEATHER_INFO:
			if (database != null) {
				cursor = database.query(TB_WEATHER_INFO, projection, selection, selectionArgs, null, null, sortOrder);
			}
			break;
		default:
			break;
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if(uri == null || values == null)
			return null;
		switch (uriMatcher.match(uri)) {
		case CIRCLE_WEATHER_INFO_0:
			// SQLiteDatabase.insert returns -1 on failure, which is reported as null; on success
			// the caller gets back the same uri it passed, not a row URI.
			if (database == null || database.insert(TB_WEATHER_INFO, null, values) == -1)
				return null;
			break;
		default:
			return null;
		}
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		switch (uriMatcher.match(uri)) {
		case CIRCLE_WEATHER_INFO_1:
			if (database != null) {
				// Returns the number of rows removed; a null selection removes every row of the
				// table.
				result = database.delete(TB_WEATHER_INFO, selection, selectionArgs);
			}
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
