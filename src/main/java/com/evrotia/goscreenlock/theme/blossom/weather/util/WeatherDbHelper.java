/*
 * Opens the SQLite database "blossom.db" at schema version 1 and gives it one table,
 * tb_weather_info, whose columns hold a city id and name, a weather type, current, high and low
 * temperatures, a build time and a preview blob. On upgrade the table is dropped and created
 * again, so stored rows do not survive a version change.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQIteDb Helper
 *
 */
public class WeatherDbHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "blossom.db";
	private static final int DB_VERSION = 1;
	
	public WeatherDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS lets a repeat call pass without error; a SQLException is only printed,
			// so onCreate still returns normally.
			String sql = "CREATE TABLE IF NOT EXISTS tb_weather_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,city_id TEXT,city_name TEXT,weather_type INTEGER"
							+ ",weather_curr_t FLOAT,weather_high_t FLOAT,weather_low_t FLOAT"
							+ ",weather_build_time LONG,weather_preview BLOB);";
			db.execSQL(sql);
		} catch(SQLException ex) {
			ex.printStackTrace();	
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rows are discarded rather than migrated; onCreate then rebuilds the table empty.
		db.execSQL("DROP TABLE IF EXISTS tb_weather_info");
		onCreate(db);
	}
}
