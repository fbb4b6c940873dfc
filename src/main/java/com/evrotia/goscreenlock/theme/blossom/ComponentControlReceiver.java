/*
 * Receives broadcasts but does nothing with them, because onReceive has an empty body.
 */
package com.evrotia.goscreenlock.theme.blossom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ComponentControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
