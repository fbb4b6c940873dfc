package com.evrotia.goscreenlock.theme.blossom.util;

import android.util.Log;

/**
 * Debug output of the theme; a null tag uses "blossom".
 */
public class DebugLog {

	public static boolean debugEnabled = false;

	public static void debug(String tag, String message) {
		if (debugEnabled) {
			Log.d(tag == null ? "blossom" : tag, String.valueOf(message));
		}
	}
}
