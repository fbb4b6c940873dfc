package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising ID lookup. Without the Play services package on
 * the device it throws GooglePlayServicesNotAvailableException; with it, the ID is a random one
 * made once and kept in preferences.
 */
public class AdvertisingIdClient {

	private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		try {
			context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new GooglePlayServicesNotAvailableException(1);
		}
		SharedPreferences preferences = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
		String id = preferences.getString("adid_key", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("adid_key", id).apply();
		}
		return new Info(id);
	}

	public static class Info {

		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
