/*
 * Reads the application's meta-data entry named channel and returns it as text; String.valueOf
 * also turns a numeric value into its digits.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel, set by the meta-data "channel" of the manifest's application.
 */
public class ChannelUtil {

	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("channel") != null) {
				return String.valueOf(info.metaData.get("channel"));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Returns an empty string when the entry is missing or the package lookup fails.
		return "";
	}
}
