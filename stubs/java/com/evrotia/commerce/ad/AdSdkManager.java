package com.evrotia.commerce.ad;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK that ThemeApplication starts: it serves no ads, it only takes the
 * values of initSdk and logs them under the tag "AdSdkManager".
 */
public class AdSdkManager {

	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void initSdk(Context context, String processName, String clientId, String productId,
			String advertisingId, String channel, String dataChannel, String entrance) {
		Log.i("AdSdkManager", "initSdk process=" + processName + " client=" + clientId + " product=" + productId
				+ " adId=" + advertisingId + " channel=" + channel + " dataChannel=" + dataChannel
				+ " entrance=" + entrance + " debug=" + debugMode);
	}
}
