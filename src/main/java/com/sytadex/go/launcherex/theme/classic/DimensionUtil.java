/*
 * Stores advert and app install details as typed entries in one private SharedPreferences file.
 * Each public getter and setter pair shares a key literal and goes through four private helpers.
 * Getters return an empty string or 0 when nothing was stored.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The advert and app installs waiting to be reported (see AppReceiver), kept in SharedPreferences.
 */
public class DimensionUtil {

	private static final String PREFERENCES = "dimension";

	/**
	 * The preferences are looked up on every call; this class keeps no reference to them.
	 */
	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		return preferences(context).getString(key, "");
	}

	private static void setString(Context context, String key, String value) {
		// commit writes to disk synchronously on the calling thread, and its boolean result is
		// ignored.
		preferences(context).edit().putString(key, value).commit();
	}

	private static long getLong(Context context, String key) {
		// Returns 0 when the key was never set, so an unset time reads the same as one stored as
		// 0.
		return preferences(context).getLong(key, 0L);
	}

	private static void setLong(Context context, String key, long value) {
		preferences(context).edit().putLong(key, value).commit();
	}

	public static String getAdvertPackageName(Context context) {
		return getString(context, "advert_package_name");
	}

	public static void setAdvertPackageName(Context context, String packageName) {
		// A setter and its getter must use the same key; changing one literal loses values already
		// stored under the old key.
		setString(context, "advert_package_name", packageName);
	}

	public static long getAdvertStartTime(Context context) {
		return getLong(context, "advert_start_time");
	}

	public static void setAdvertStartTime(Context context, long startTime) {
		setLong(context, "advert_start_time", startTime);
	}

	public static String getAdvertId(Context context) {
		return getString(context, "advert_id");
	}

	public static void setAdvertId(Context context, String advertId) {
		setString(context, "advert_id", advertId);
	}

	public static String getApkIndexId(Context context) {
		return getString(context, "apk_index_id");
	}

	public static void setApkIndexId(Context context, String apkIndexId) {
		setString(context, "apk_index_id", apkIndexId);
	}

	public static String getReferrerUrl(Context context) {
		return getString(context, "referrer_url");
	}

	public static void setReferrerUrl(Context context, String referrerUrl) {
		setString(context, "referrer_url", referrerUrl);
	}

	public static String getGoAppPackageName(Context context) {
		return getString(context, "go_app_package_name");
	}

	public static void setGoAppPackageName(Context context, String packageName) {
		setString(context, "go_app_package_name", packageName);
	}

	public static long getGoAppStartTime(Context context) {
		return getLong(context, "go_app_start_time");
	}

	public static void setGoAppStartTime(Context context, long startTime) {
		setLong(context, "go_app_start_time", startTime);
	}
}
