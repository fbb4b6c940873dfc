package com.evrotia.goscreenlock.theme.blossom.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The host's settings and monitor values for the lock screen, copied in by RootView.
 */
public class ClockSettings {
	public static boolean isDisplayDate;
	public static String dateFormat;
	public static boolean isLockSound;
	public static boolean isUnlockSound;
	public static boolean isQuake;
	/** 1 shows the time in 24-hour form. */
	public static int time24Mode;
	public static int missedCallCount;
	public static int unreadSmsCount;
	public static boolean isFullScreen;
	public static int batteryState;
	public static int batteryLevel;
	public static boolean isThemePreview;
	public static boolean isResumed;
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Takes the screen size; without full screen the status bar's height is left out.
	 */
	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		if (!isFullScreen) {
			int id = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
			if (id > 0) {
				screenHeight -= Resources.getSystem().getDimensionPixelSize(id);
			}
		}
		Dimens.containerWidth = screenWidth;
		Dimens.containerHeight = screenHeight;
		Dimens.screenHeight = screenHeight;
		Dimens.isFullscreen = isFullScreen;
		Dimens.vibrateEnabled = isQuake;
	}
}
