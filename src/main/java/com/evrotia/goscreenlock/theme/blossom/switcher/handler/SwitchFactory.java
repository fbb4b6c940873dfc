/*
 * Maps a switch id to a new handler through one lazily built, synchronized instance, and each call
 * creates a fresh handler. RingerSwitch, BrightnessSwitch, MobileDataSwitch and WifiSwitch return
 * from getSwitchId the ids that select them here.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.content.Context;

/**
 * 按开关id创建开关
 */
public class SwitchFactory {
	private static SwitchFactory instance;

	public static synchronized SwitchFactory getInstance() {
		if (instance == null) {
			instance = new SwitchFactory();
		}
		return instance;
	}

	public SwitchHandler createSwitch(Context context, int switchId) {
		switch (switchId) {
			case 5:
				return new RingerSwitch(context);
			case 14:
				return new BrightnessSwitch(context);
			case 15:
				return new BluetoothSwitch(context);
			case 17:
				return new SyncSwitch(context);
			case 18:
				return new RotationSwitch(context);
			case 19:
				return new AirplaneSwitch(context);
			case 20:
				return new MobileDataSwitch(context);
			case 21:
				return new WifiSwitch(context);
			default:
				// Unknown ids give null, which callers must check.
				return null;
		}
	}
}
