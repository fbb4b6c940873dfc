package com.evrotia.goscreenlock.theme.blossom.util;

/**
 * Theme-wide switches: backgroundEnabled lets RootView re-apply the background; loveIsBackMode
 * makes the airplane switch hand over to the host instead of toggling.
 */
public class ThemeConfig {
	public static boolean backgroundEnabled;
	public static boolean loveIsBackMode;
}
