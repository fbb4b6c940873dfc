/*
 * Reads and writes one weather record through the app's ContentResolver, using
 * DatabaseContentProvider's URIs. saveWeatherData clears the rows at one URI and inserts the
 * bean's fields at another. loadWeatherData queries a third URI, newest _id first, and rebuilds a
 * WeatherDataBean from the first row. Both methods spell the same column names, so a column
 * renamed in one must be renamed in the other.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Keeps the last weather in DatabaseContentProvider's table, one row at a time.
 */
public class WeatherDataFetcher {
	private final Context context;

	public WeatherDataFetcher(Context context) {
		this.context = context;
	}

	/** The weather saved last, or null when none is. */
	public WeatherDataBean loadWeatherData() {
		// Sorting by _id descending puts the most recently inserted row first, so when several
		// rows exist only the newest is read.
		Cursor cursor = context.getContentResolver().query(DatabaseContentProvider.weatherInfoUri,
				null, null, null, "_id DESC");
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result means nothing was saved yet, so null is returned, as it is for a
			// null cursor.
			if (!cursor.moveToFirst()) {
				return null;
			}
			WeatherDataBean bean = new WeatherDataBean();
			bean.setmCityId(cursor.getString(cursor.getColumnIndex("city_id")));
			bean.setmCityName(cursor.getString(cursor.getColumnIndex("city_name")));
			bean.setmWeatherType(cursor.getInt(cursor.getColumnIndex("weather_type")));
			bean.setmWeatherCurrT(cursor.getFloat(cursor.getColumnIndex("weather_curr_t")));
			bean.setmWeatherHighT(cursor.getFloat(cursor.getColumnIndex("weather_high_t")));
			bean.setmWeatherLowT(cursor.getFloat(cursor.getColumnIndex("weather_low_t")));
			bean.setmBuildTime(cursor.getLong(cursor.getColumnIndex("weather_build_time")));
			bean.setWeatherPreByteArray(cursor.getBlob(cursor.getColumnIndex("weather_preview")));
			return bean;
		} finally {
			cursor.close();
		}
	}

	/** Replaces the saved weather with this one. */
	public void saveWeatherData(WeatherDataBean bean) {
		// The delete has no selection, so it removes every row at that URI before the new row goes
		// in. bean must not be null, because its getters are called directly.
		context.getContentResolver().delete(DatabaseContentProvider.weatherInfoUri1, null, null);
		ContentValues values = new ContentValues();
		values.put("city_id", bean.getmCityId());
		values.put("city_name", bean.getmCityName());
		values.put("weather_type", bean.getmWeatherType());
		values.put("weather_curr_t", bean.getmWeatherCurrT());
		values.put("weather_high_t", bean.getmWeatherHighT());
		values.put("weather_low_t", bean.getmWeatherLowT());
		values.put("weather_build_time", bean.getmBuildTime());
		values.put("weather_preview", bean.getWeatherPreByteArray());
		context.getContentResolver().insert(DatabaseContentProvider.weatherInfoUri0, values);
	}
}
