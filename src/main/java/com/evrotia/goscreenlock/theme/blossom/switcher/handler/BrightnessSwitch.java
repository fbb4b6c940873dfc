/*
 * Steps screen brightness through four states by writing the system settings, then starts
 * BrightnessSettingActivity and broadcasts the resulting state. getBrightnessState reads the
 * settings back on each call, so no state is kept between toggles.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * 
 * 亮度: 自动 -> 低 -> 中 -> 高 -> 自动
 */
class BrightnessSwitch implements SwitchHandler {
	static final int LOW = 30;
	static final int HALF = 128;
	static final int FULL = 255;

	private Context context;

	public BrightnessSwitch(Context context) {
		this.context = context;
	}

	/**
	 * 0 自动, 1 低, 2 中, 3 高
	 */
	private int getBrightnessState() {
		ContentResolver resolver = context.getContentResolver();
		if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
				== Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			return 0;
		}
		// In manual mode the stored level picks the state: 255 and up is 3, 128 to 254 is 2, and
		// anything lower is 1. A missing level reads as 128, which is state 2, so the next toggle
		// writes 255.
		int brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, HALF);
		if (brightness >= FULL) {
			return 3;
		} else if (brightness >= HALF) {
			return 2;
		}
		return 1;
	}

	@Override
	public void toggleSwitch() {
		ContentResolver resolver = context.getContentResolver();
		int state = getBrightnessState();
		try {
			// From state 3 only the mode changes, to automatic, and the stored level stays 255.
			// From state 0, 1 or 2 the mode turns manual and the level becomes 30, 128 or 255; for
			// example, state 1 writes 128.
			if (state == 3) {
				Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			} else {
				Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,
						state == 0 ? LOW : state == 1 ? HALF : FULL);
			}
			// 让亮度立即生效
			Intent intent = new Intent(context, BrightnessSettingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (SecurityException e) {
			// 无修改系统设置权限
		}
		// This runs after a SecurityException too, so listeners then get the unchanged state.
		broadcastState();
	}

	@Override
	public void broadcastState() {
		Intent intent = new Intent("blossom_switch_brightness_change");
		intent.putExtra("STATUS", getBrightnessState());
		context.sendBroadcast(intent);
	}

	@Override
	public void release() {
	}

	@Override
	public int getSwitchId() {
		return 14;
	}
}
