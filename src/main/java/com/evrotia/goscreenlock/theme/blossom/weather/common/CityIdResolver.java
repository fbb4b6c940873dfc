package com.evrotia.goscreenlock.theme.blossom.weather.common;

import android.content.Context;
import android.location.LocationManager;

import com.evrotia.business.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * What the weather requests need from the device: its language, network and location.
 */
public class CityIdResolver {

	/** The language sent to the weather server, such as "en_US" or "zh_CN". */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String country = locale.getCountry();
		return country.length() > 0 ? locale.getLanguage() + "_" + country : locale.getLanguage();
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkConnected(context);
	}

	/** True when the network or the GPS location provider is on. */
	public static boolean isLocationSupported(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}

	/** Reads the whole stream as UTF-8 text; the caller closes it. */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toString("UTF-8");
	}
}
