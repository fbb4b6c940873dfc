/*
 * Caches display metrics in static fields so drawing code can read them without a Context.
 * resetDensity must run first: it copies density, size and DPI from the resources' DisplayMetrics
 * and refreshes the touch slop and status bar height. It then calls updateRealSize, which asks the
 * Display for its full size by reflection and derives the navigation bar size and the orientation
 * flag from the difference. Until resetDensity runs, the fields keep their defaults, such as
 * density 1 and touchSlop 15.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 
 * 绘图工具 
 */
public class DrawUtils {
	/**
	 * Starts at 1 so that multiplying by it before resetDensity runs leaves values unchanged.
	 */
	public static float density = 1;
	public static float scaledDensity;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Full display size reported by getRealSize; set to screenWidth/screenHeight when the
	 * reflective call fails.
	 */
	private static int realWidth;
	private static int realHeight;
	/**实际宽度大于显示宽度时为1，否则为2**/
	public static int orientation;
	public static int densityDpi;
	public static int touchSlop = 15;

	/**
	 * Gap between real and usable size, for example a real height of 1920 minus a usable 1794
	 * gives 126.
	 */
	private static int navBarHeight;
	private static int navBarWidth;
	
	public static int statusBarHeight;

	private static Class displayClass = null;
	private static Method getRealWidthMethod = null;
	private static Method getRealHeightMethod = null;

	public static float densityFallback = -1;
	public static float scaleFallback = -1;

	public static void resetDensity(Context context) {
	
		if (context != null && context.getResources() != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			
			density = dm.density;
			scaledDensity = dm.scaledDensity;
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			densityDpi = dm.densityDpi;
	
			// Catches Error rather than Exception, so a failure here is only logged and
			// updateRealSize still runs.
			try {
				ViewConfiguration vc = ViewConfiguration.get(context);
				if (vc != null) {
					touchSlop = vc.getScaledTouchSlop();
				}
				readStatusBarHeight(context);
			} catch (Error e) {
				Log.i("DrawUtils", "resetDensity has error" + e.getMessage());
			}
		}
		// Runs even when context or its resources are null; in that case only orientation is
		// recomputed from the existing fields.
		updateRealSize(context);
	}
	
	@SuppressWarnings("unchecked")
	private static void updateRealSize(Context context) {
		if (context != null ) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			try {
				// The Display class lookup is cached in a static field across calls, while the
				// getRealSize Method is looked up again on each call.
				if (null == displayClass) {
					displayClass = Class
							.forName("android.view.Display");
				}
				Point point = new Point();
				Method getRealSize = displayClass.getMethod("getRealSize",
						Point.class);
				getRealSize.invoke(display, point);
				realWidth = point.x;
				realHeight = point.y;
				// For example, a real size of 1080x1920 with a usable size of 1080x1794 gives
				// navBarWidth 0 and navBarHeight 126.
				navBarWidth = point.x - screenWidth;
				navBarHeight = point.y - screenHeight;
				
			} catch (Exception e) {
				// When getRealSize is unavailable, the real size equals the usable size, so
				// getOrientation then returns 2.
				realWidth = screenWidth;
				realHeight = screenHeight;
				navBarHeight = 0;
			}
		}
		orientation = getOrientation();
	}

	public static int readStatusBarHeight(Context context) {
		int ret = 0;
		try {
			// Reads the framework's internal status_bar_height resource id by reflection; any
			// failure leaves statusBarHeight unchanged and returns 0.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int statusBarHeightId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			ret = context.getResources().getDimensionPixelSize(statusBarHeightId);
			statusBarHeight = ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static int getOrientation() {
		// Returns 1 only when the real width exceeds the usable width; equal widths give 2.
		if (realWidth > screenWidth) {
			return 1;
		} else {
			return 2;
		}
	}
	
}
