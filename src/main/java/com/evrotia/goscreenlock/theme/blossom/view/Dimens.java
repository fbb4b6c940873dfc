package com.evrotia.goscreenlock.theme.blossom.view;

/**
 * Sizes of the lock screen in pixels, set by ClockSettings.init from the screen and the host's
 * start flags.
 */
public class Dimens {
	public static int containerWidth = 720;
	public static int containerHeight = 1280;
	public static int screenHeight = 1280;
	public static boolean vibrateEnabled = false;
	public static boolean isFullscreen = false;
}
