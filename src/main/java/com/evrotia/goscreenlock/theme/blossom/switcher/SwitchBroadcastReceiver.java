/*
 * Hands every broadcast it receives, with its context and intent, to the switch listener; with no
 * listener set, the broadcast is dropped.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SwitchBroadcastReceiver extends BroadcastReceiver {

    private SwitchListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onSwitchChanged(context, intent);
        }
    }

}
