package com.evrotia.goscreenlock.theme.blossom.crop;

/**
 * Called when a bitmap does not fit in memory, before the decode is tried again smaller.
 */
public class BitmapMemoryUtil {

	public static void releaseMemory() {
		System.gc();
		System.runFinalization();
	}
}
