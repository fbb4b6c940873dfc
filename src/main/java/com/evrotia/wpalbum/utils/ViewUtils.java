/*
 * Static view helpers. findView forwards to findViewById on an Activity or a View, and
 * removeOnGlobalLayoutListener picks whichever listener-removal call the device's API level
 * offers.
 */
package com.evrotia.wpalbum.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtils {

    public static View findView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static View findView(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Deprecation warnings are suppressed because the older call is only reached below API 16.
     */
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View view,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener() only exists from API 16 on
        if (Build.VERSION.SDK_INT >= 16) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }
}
