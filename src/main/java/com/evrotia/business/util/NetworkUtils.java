/*
 * Reports whether the device has an active, connected network, and logs the result through Logger.
 */
package com.evrotia.business.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.zip.CRC32;

public class NetworkUtils {
	private static boolean initialized = false;

	public static float scale = 0;

	public static int connectionCount = 0;
	public static int errorCount = 0;
	private static CRC32 checksum = null;

	public static boolean isNetworkConnected(Context context) {
		boolean isConnected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing ConnectivityManager, or no active network, gives false.
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					isConnected = true;
				} else {
					isConnected = false;
				}
			}

		} catch (NoSuchFieldError error) {
			error.printStackTrace();
			isConnected = false;
		}
		Logger.logInfo("网络链接--》"+isConnected);
		return isConnected;

	}


}
