/*
 * Sends error and info messages to android.util.Log only while debugEnabled is true. It starts
 * false, so nothing is printed until it is set. The one-argument forms use the tag "lky".
 */
package com.evrotia.business.util;

import android.util.Log;

/**
 * 所有需要打印log时使用该类
 */
public class Logger {

	public static boolean debugEnabled = false;
	
	public static void logError(String message) {
		logErrorWithTag("lky", message);
	}

	public static void logErrorWithTag(String tag, String message) {
		if (debugEnabled) {
			Log.e(tag, message);
		}
	}

	public static void logInfo(String message) {
		logInfoWithTag("lky", message);
	}

	public static void logInfoWithTag(String tag, String message) {
		if (debugEnabled) {
			Log.i(tag, message);
		}
	}

}
