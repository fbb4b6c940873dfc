/*
 * Cycles the ringer mode through AudioManager: normal, then vibrate, then silent, then back to
 * normal. After the attempt it broadcasts the mode read back from AudioManager, not the mode it
 * asked for.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * 
 * 情景模式: 正常 -> 振动 -> 静音 -> 正常
 */
class RingerSwitch implements SwitchHandler {
	private Context context;
	private AudioManager audioManager;

	public RingerSwitch(Context context) {
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void toggleSwitch() {
		int next;
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL:
				next = AudioManager.RINGER_MODE_VIBRATE;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				next = AudioManager.RINGER_MODE_SILENT;
				break;
			// Silent and any unknown mode value both lead back to normal.
			default:
				next = AudioManager.RINGER_MODE_NORMAL;
				break;
		}
		try {
			audioManager.setRingerMode(next);
		} catch (SecurityException e) {
			// 无勿扰权限
			context.sendBroadcast(new Intent("blossom_failed_ring_change"));
		}
		// This runs after a SecurityException too, so listeners get the mode that stayed, right
		// after the blossom_failed_ring_change broadcast.
		broadcastState();
	}

	/**
	 * STATUS: 0 静音, 1 振动, 2 正常 (即AudioManager的RINGER_MODE值)
	 */
	@Override
	public void broadcastState() {
		Intent intent = new Intent("blossom_switch_ringer_change");
		intent.putExtra("STATUS", audioManager.getRingerMode());
		context.sendBroadcast(intent);
	}

	@Override
	public void release() {
	}

	@Override
	public int getSwitchId() {
		return 5;
	}
}
