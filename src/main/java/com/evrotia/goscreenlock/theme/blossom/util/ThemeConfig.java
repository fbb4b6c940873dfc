package com.evrotia.goscreenlock.theme.blossom.util;

/**
 * Switches of this theme: whether RootView applies the chosen background, and whether the
 * airplane switch hands over to the "love is back" screen instead.
 */
public class ThemeConfig {
	public static boolean backgroundEnabled = true;
	public static boolean loveIsBackMode = false;
}
