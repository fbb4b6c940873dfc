/*
 * Broadcast receiver whose onReceive ignores its context and intent, so broadcasts delivered here
 * do nothing.
 */
package com.evrotia.goscreenlock.theme.blossom.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LauncherReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
