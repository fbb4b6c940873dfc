/*
 * Static helpers for the theme's views: opening uris and market links through IntentUtils, a
 * package check, a Chinese locale test, a short vibration, dip to pixel conversion, activity
 * labels, and the unlock broadcast its host receives. LockerActivity reads that broadcast by the
 * same extra keys. It starts the carried intent when one is present, and otherwise the package and
 * class the broadcast names.
 */
package com.evrotia.goscreenlock.theme.blossom.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Vibrator;

import com.evrotia.business.util.IntentUtils;

import java.util.Locale;

public class CommonUtils {

	/**
	 * The theme's word to its host (the locker): unlock, then start the carried intent, if any.
	 */
	public static final String ACTION_UNLOCK = "com.evrotia.goscreenlock.theme.blossom.UNLOCK";
	/**
	 * The host looks these keys up by the same strings, so changing one breaks the unlock handoff.
	 */
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_PACKAGE = "package";
	public static final String EXTRA_CLASS = "class";
	public static final String EXTRA_INTENT = "intent";

	/**
	 * Opens a market:// uri; false when no app takes it.
	 */
	public static boolean openInMarket(Context context, String marketUri) {
		return IntentUtils.startViewIntent(context, marketUri);
	}

	public static boolean openUri(Context context, String uri) {
		return IntentUtils.startViewIntent(context, uri);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		return IntentUtils.isPackageInstalled(context, packageName);
	}

	public static boolean isChineseLocale(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Only the language is compared, so zh_CN and zh_TW both give true.
		return locale != null && "zh".equals(locale.getLanguage());
	}

	public static void sendUnlockBroadcast(Context context, String type, String packageName,
			String className) {
		sendUnlockBroadcast(context, type, packageName, className, null);
	}

	public static void sendUnlockBroadcast(Context context, String type, String packageName,
			String className, Intent intent) {
		Intent unlock = new Intent(ACTION_UNLOCK);
		unlock.putExtra(EXTRA_TYPE, type);
		unlock.putExtra(EXTRA_PACKAGE, packageName);
		unlock.putExtra(EXTRA_CLASS, className);
		// Left out when null, so the host finds no intent and builds one from the package and
		// class.
		if (intent != null) {
			unlock.putExtra(EXTRA_INTENT, intent);
		}
		context.sendBroadcast(unlock);
	}

	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(50);
		}
	}

	public static int dipToPx(float dip) {
		// Uses the system density and rounds half up: 10 dip at density 1.5 is 15 px, and 3 dip
		// gives 4.5 + 0.5, so 5 px.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The label of the given activity, or "none" when it is not there.
	 */
	public static String getActivityLabel(Context context, String packageName, String className) {
		// Any failure, such as a package that is not installed or a null name, falls through to
		// "none".
		try {
			PackageManager packageManager = context.getPackageManager();
			ActivityInfo info = packageManager.getActivityInfo(
					new ComponentName(packageName, className), 0);
			return String.valueOf(info.loadLabel(packageManager));
		} catch (Exception e) {
			return "none";
		}
	}
}
