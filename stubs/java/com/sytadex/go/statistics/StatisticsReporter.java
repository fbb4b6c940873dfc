package com.sytadex.go.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the statistics SDK and its server: upload() sends nothing, it logs the values of
 * the last init under the tag "StatisticsReporter". The client id is a random id kept in the
 * SDK's own preferences.
 */
public class StatisticsReporter {

	private static final StatisticsReporter instance = new StatisticsReporter();

	private String packageName;
	private String channel;
	private String productId;
	private String advertisingId;

	public static StatisticsReporter init(Context context, String packageName, String channel, String productId,
			String advertisingId) {
		instance.packageName = packageName;
		instance.channel = channel;
		instance.productId = productId;
		instance.advertisingId = advertisingId;
		return instance;
	}

	public void upload() {
		Log.i("StatisticsReporter", "upload package=" + packageName + " channel=" + channel + " product="
				+ productId + " adId=" + advertisingId);
	}

	public static String getClientId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("statistics_sdk", Context.MODE_PRIVATE);
		String clientId = preferences.getString("client_id", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString();
			preferences.edit().putString("client_id", clientId).apply();
		}
		return clientId;
	}
}
