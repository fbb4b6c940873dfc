/*
 * Flips mobile data through TelephonyManager.setDataEnabled, which is tried only when
 * MODIFY_PHONE_STATE is granted. Each toggle first broadcasts blossom_failed_apn_clickable, then
 * blossom_failed_apn_change when nothing changed, and last the state as STATUS 1 for on or 0 for
 * off.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 
 * 移动数据
 */
class MobileDataSwitch implements SwitchHandler {
	private Context context;
	private TelephonyManager telephonyManager;

	public MobileDataSwitch(Context context) {
		this.context = context;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private boolean isDataOn() {
		try {
			// A missing TelephonyManager or a SecurityException reads as off, so the broadcast
			// STATUS is then 0.
			return telephonyManager != null && telephonyManager.isDataEnabled();
		} catch (SecurityException e) {
			return false;
		}
	}

	@Override
	public void toggleSwitch() {
		context.sendBroadcast(new Intent("blossom_failed_apn_clickable"));
		boolean changed = false;
		if (telephonyManager != null
				&& context.checkCallingOrSelfPermission(Manifest.permission.MODIFY_PHONE_STATE)
						== PackageManager.PERMISSION_GRANTED) {
			try {
				telephonyManager.setDataEnabled(!isDataOn());
				// Set only when setDataEnabled returns without a SecurityException; a denied call
				// falls through to the failure broadcast.
				changed = true;
			} catch (SecurityException e) {
			}
		}
		if (!changed) {
			// 系统不允许: 解锁并打开设置
			context.sendBroadcast(new Intent("blossom_failed_apn_change"));
		}
		broadcastState();
	}

	@Override
	public void broadcastState() {
		Intent intent = new Intent("blossom_switch_gprs_change");
		intent.putExtra("STATUS", isDataOn() ? 1 : 0);
		context.sendBroadcast(intent);
	}

	@Override
	public void release() {
	}

	@Override
	public int getSwitchId() {
		return 20;
	}
}
