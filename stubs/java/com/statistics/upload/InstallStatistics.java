package com.statistics.upload;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the install statistics SDK and its server: the uploads send nothing, they log their
 * values under the tag "InstallStatistics".
 */
public class InstallStatistics {

	public static void uploadAdvertInstall(Context context, String advertId, String apkIndexId,
			String packageName, String extra) {
		Log.i("InstallStatistics", "advert install advert=" + advertId + " apkIndex=" + apkIndexId
				+ " package=" + packageName + " extra=" + extra);
	}

	public static void uploadAppInstall(Context context, String packageName, String installedPackage,
			String extra) {
		Log.i("InstallStatistics", "app install package=" + packageName + " installed=" + installedPackage
				+ " extra=" + extra);
	}
}
