/*
 * Reads and writes weather settings and the cached city through the content provider at
 * MyProvider.providerUri, one column per setting named by MyProvider.columnNames. Each getter
 * queries all columns, reads the first row, parses its string and closes the cursor. Any failure
 * gives a fixed default: 0 for the unit type, 1 for status, last update time and location mode,
 * and null for the city. Each setter inserts its values as strings, so 2 is stored as "2" and
 * parsed back.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrotia.goscreenlock.theme.blossom.weather.model.City;

public class WeatherStore {
	public static int getUnitType(Context context) {
		Cursor cursor = context.getContentResolver().query(
				MyProvider.providerUri, null, null, null, null);
		if (cursor != null) {
			try {
				// An empty cursor or a missing column makes getString throw. The exception is
				// caught, so an absent or non-numeric unit reads as 0.
				cursor.moveToFirst();
				String versionString = cursor.getString(cursor
						.getColumnIndex(MyProvider.columnNames[0]));
				return Integer.parseInt(versionString);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return 0;
	}
	
	/**
	 * Stores the number as text; no range check is made.
	 */
	public static void setUnitType(Context context, int unitType) {
		ContentValues values = new ContentValues();
		values.put(MyProvider.columnNames[0], unitType + "");
		context.getContentResolver().insert(MyProvider.providerUri, values);
	}
	
	/**
	 * Unlike getUnitType, an empty result is checked for and returns 1. A missing column or
	 * non-numeric value is caught and also gives 1.
	 */
	public static int getStatus(Context context) {
		Cursor cursor = context.getContentResolver().query(
				MyProvider.providerUri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String versionString = cursor.getString(cursor
							.getColumnIndex(MyProvider.columnNames[1]));
					return Integer.parseInt(versionString);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return 1;
	}
	
	public static void setStatus(Context context, int status) {
		ContentValues values = new ContentValues();
		values.put(MyProvider.columnNames[1], status + "");
		context.getContentResolver().insert(MyProvider.providerUri, values);
	}
	
	/**
	 * Failures are caught as in getUnitType, but the default here is 1.
	 */
	public static long getLastUpdateTime(Context context) {
		Cursor cursor = context.getContentResolver().query(
				MyProvider.providerUri, null, null, null, null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				String versionString = cursor.getString(cursor
						.getColumnIndex(MyProvider.columnNames[2]));
				return Long.parseLong(versionString);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return 1;
	}
	
	public static void setLastUpdateTime(Context context,
			long lastUpdateTime) {
		ContentValues values = new ContentValues();
		values.put(MyProvider.columnNames[2], lastUpdateTime + "");
		context.getContentResolver().insert(MyProvider.providerUri, values);
	}
	
	/**
	 * Fields are set in order until one read fails. A failure after the name has been read returns
	 * a City with only the earlier fields set.
	 */
	public static City getCachedCity(Context context) {
		Cursor cursor = context.getContentResolver().query(
				MyProvider.providerUri, null, null, null, null);
		City city = new City();
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				city.setCityName(cursor.getString(cursor
						.getColumnIndex(MyProvider.columnNames[3])));
				city.setCityId(cursor.getString(cursor
						.getColumnIndex(MyProvider.columnNames[4])));
				city.setStateName(cursor.getString(cursor
						.getColumnIndex(MyProvider.columnNames[5])));
				city.setCountryName(cursor.getString(cursor
						.getColumnIndex(MyProvider.columnNames[6])));
				city.setTimeZone(cursor.getString(cursor
						.getColumnIndex(MyProvider.columnNames[7])));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		// A null or blank name, such as "  ", returns null. This also covers an empty or failed
		// query, since the name then stays unset.
		if (city.getCityName() == null
				|| city.getCityName().trim().length() <= 0) {
			return null;
		}
		return city;
	}
	
	/**
	 * All five city columns go in one insert. city must be non-null, though its fields may be
	 * null.
	 */
	public static void saveCachedCity(Context context, City city) {
		ContentValues values = new ContentValues();
		values.put(MyProvider.columnNames[3], city.getCityName());
		values.put(MyProvider.columnNames[4], city.getCityId());
		values.put(MyProvider.columnNames[5], city.getStateName());
		values.put(MyProvider.columnNames[6], city.getCountryName());
		values.put(MyProvider.columnNames[7], city.getTimeZone());
		context.getContentResolver().insert(MyProvider.providerUri, values);
	}
	
	public static void setLocationMode(Context context, int mode) {
		ContentValues values = new ContentValues();
		values.put(MyProvider.columnNames[8], mode + "");
		context.getContentResolver().insert(MyProvider.providerUri, values);
	}
	
	/**
	 * Same handling as getStatus: an empty result or any failure gives 1.
	 */
	public static int getLocationMode(Context context) {
		Cursor cursor = context.getContentResolver().query(
				MyProvider.providerUri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String versionString = cursor.getString(cursor
							.getColumnIndex(MyProvider.columnNames[8]));
					return Integer.parseInt(versionString);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return 1;
	}
	
}
