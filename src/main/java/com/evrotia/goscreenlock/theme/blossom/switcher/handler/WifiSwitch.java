/*
 * Flips WiFi with WifiManager.setWifiEnabled and counts the enabling state as on, so a tap while
 * WiFi is still starting turns it off. Every toggle broadcasts blossom_failed_wifi_clickable first
 * and the state, STATUS 1 or 0, last.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * 
 * WiFi
 */
class WifiSwitch implements SwitchHandler {
	private Context context;
	private WifiManager wifiManager;

	public WifiSwitch(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
	}

	private boolean isWifiOn() {
		int state = wifiManager.getWifiState();
		return state == WifiManager.WIFI_STATE_ENABLED
				|| state == WifiManager.WIFI_STATE_ENABLING;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void toggleSwitch() {
		context.sendBroadcast(new Intent("blossom_failed_wifi_clickable"));
		boolean changed;
		try {
			// A false return counts as no change, the same as a SecurityException, and sends
			// blossom_failed_wifi_change.
			changed = wifiManager.setWifiEnabled(!isWifiOn());
		} catch (SecurityException e) {
			changed = false;
		}
		if (!changed) {
			// 系统不允许: 解锁并打开WiFi设置
			context.sendBroadcast(new Intent("blossom_failed_wifi_change"));
		}
		broadcastState();
	}

	@Override
	public void broadcastState() {
		Intent intent = new Intent("blossom_switch_wifi_change");
		// The state is read back after the attempt, so after a failure listeners see the old
		// state.
		intent.putExtra("STATUS", isWifiOn() ? 1 : 0);
		context.sendBroadcast(intent);
	}

	@Override
	public void release() {
	}

	@Override
	public int getSwitchId() {
		return 21;
	}
}
