/*
 * Handler for the airplane mode switch. The constructor registers a receiver for the system
 * airplane-mode broadcast, and each event republishes the setting as
 * blossom_switch_airplane_change with STATUS 1 or 0; broadcastState sends the same message on
 * demand. toggleSwitch sends a hide intent through CommonUtils when ThemeConfig.loveIsBackMode is
 * set, and otherwise flips Settings.System.AIRPLANE_MODE_ON and announces the change. release
 * unregisters the receiver.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;

/**
 * 
 * 飞行模式
 */
class AirplaneSwitch implements SwitchHandler {
	private Context context;
	private BroadcastReceiver airplaneReceiver;

	public AirplaneSwitch(Context context) {
		this.context = context;
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_AIRPLANE_MODE_CHANGED);
		airplaneReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context mContext, Intent intent) {
				sendStatusBroadcast(mContext);
			}
		};
		// The receiver is registered in the constructor, so each instance needs a matching release
		// call.
		context.registerReceiver(airplaneReceiver, intentFilter);
	}

	private boolean isAirplaneModeOn(Context context) {
		// A missing setting defaults to 0, meaning off; only the value 1 counts as on.
		return Settings.System.getInt(this.context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	private void sendStatusBroadcast(Context mContext) {
		Intent intent = new Intent(
				"blossom_switch_airplane_change");
		if (isAirplaneModeOn(mContext)) {
			intent.putExtra("STATUS", 1);
		} else {
			intent.putExtra("STATUS", 0);
		}
		mContext.sendBroadcast(intent);
	}

	/*
	 * 点icon
	 */
	@Override
	public void toggleSwitch() {
		if (context != null) {
			// true:开，false:关
			boolean laststate = isAirplaneModeOn(context);
			// In this mode the airplane setting is left unchanged, and only the hide intent is
			// sent.
			if (com.evrotia.goscreenlock.theme.blossom.util.ThemeConfig.loveIsBackMode) {
	
				try {
					Intent intent = new Intent("com.evrotia.goscreenlock.theme.loveisback.hide");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);									
					
					CommonUtils.sendUnlockBroadcast(context, null, null, null, intent);
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	
			} else {
				// Writes the inverse of the value just read: on becomes 0 and off becomes 1.
				int state = laststate ? 0 : 1;
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, state);
				// Carries the new state in the boolean extra named state.
				Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				intent.putExtra("state", !laststate);
				context.sendBroadcast(intent);
			}
		}
	}

	@Override
	public void broadcastState() {
		Intent intent = new Intent(
				"blossom_switch_airplane_change");
		if (isAirplaneModeOn(context)) {
			intent.putExtra("STATUS", 1);
		} else {
			intent.putExtra("STATUS", 0);
		}
		context.sendBroadcast(intent);
	}

	@Override
	public void release() {
		if (airplaneReceiver != null) {
			context.unregisterReceiver(airplaneReceiver);
			airplaneReceiver = null;
		}
	}

	@Override
	public int getSwitchId() {
		return 19;
	}

}
