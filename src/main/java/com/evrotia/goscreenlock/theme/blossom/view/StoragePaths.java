package com.evrotia.goscreenlock.theme.blossom.view;

import android.os.Environment;

import java.io.File;

/**
 * Where the custom wallpapers live: a folder in the shared pictures directory, so the locker
 * reads them by path as well.
 */
public class StoragePaths {

	public static String wallpaperDir = new File(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
			"blossom").getPath();

	/**
	 * The external storage directory, or null when no storage is mounted.
	 */
	public static File getSdCardDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory();
		}
		return null;
	}
}
