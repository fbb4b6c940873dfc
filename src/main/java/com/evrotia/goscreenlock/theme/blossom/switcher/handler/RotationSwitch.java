/*
 * Handler for auto-rotate, backed by the accelerometer_rotation system setting. The constructor
 * registers a ContentObserver on that setting's URI, and each change calls broadcastState, which
 * sends blossom_switch_auto_rotate_change with STATUS 1 when the value is the string 1 and 0
 * otherwise. toggleSwitch writes the opposite string, and the observer then reports the change.
 * release unregisters the observer.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

/**
 * 
 * 自动旋转
 */
class RotationSwitch implements SwitchHandler {
	private Context context;
	private Handler handler;
	private RotationObserver observer;

	public RotationSwitch(Context context) {
		this.context = context;
		// A Handler created here binds to the constructing thread's Looper, so onChange runs on
		// that thread.
		handler = new Handler();
		observer = new RotationObserver(handler);
		Uri uri = Settings.System.getUriFor("accelerometer_rotation");
		context.getContentResolver().registerContentObserver(uri, true,
				observer);
	}

	private boolean isAutoRotateOn() {
		String value = Settings.System.getString(context.getContentResolver(),
				"accelerometer_rotation");
		// A null value, or any value other than 1, counts as off.
		return value != null && value.equals("1");
	}

	@Override
	public void toggleSwitch() {
		if (isAutoRotateOn()) {
			Settings.System.putString(context.getContentResolver(),
					"accelerometer_rotation", "0");
		} else {
			Settings.System.putString(context.getContentResolver(),
					"accelerometer_rotation", "1");
		}
	}

	@Override
	public void broadcastState() {
		Intent intent = new Intent(
				"blossom_switch_auto_rotate_change");
		if (isAutoRotateOn()) {
			intent.putExtra("STATUS", 1);
		} else {
			intent.putExtra("STATUS", 0);
		}
		context.sendBroadcast(intent);
	}

	@Override
	public void release() {
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}

	@Override
	public int getSwitchId() {
		return 18;
	}

	private class RotationObserver extends ContentObserver {
		public RotationObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) { // 当值改变时，发出广播
			broadcastState();
		}
	}
}
