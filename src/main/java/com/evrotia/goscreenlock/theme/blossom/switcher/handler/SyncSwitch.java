/*
 * Handler for the global auto-sync flag, read and written through ContentResolver's master sync
 * methods. The constructor broadcasts the current state once, then registers one SyncObserver for
 * pending, active and settings status changes. It keeps the three handles so that release can
 * remove them. Each status callback resends blossom_switch_auto_sync_change with STATUS 1 or 0,
 * and toggleSwitch flips the flag.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.os.Build;

/**
 * 
 * 同步开关
 */
class SyncSwitch implements SwitchHandler {

	private Context context;
	private SyncObserver syncObserver;
	/**
	 * Handles returned by addStatusChangeListener; each is set to null after removal, so a second
	 * release call does nothing.
	 */
	private Object pendingSyncHandle, activeSyncHandle, settingsSyncHandle;

	public SyncSwitch(Context context) {
		this.context = context;
		// The state is sent before the listeners exist, so the initial value is reported even if
		// no sync event ever occurs.
		broadcastState();
		syncObserver = new SyncObserver();
		// Both branches register the same three listener types with the same observer.
		if (Build.VERSION.SDK_INT >= 8) {
			pendingSyncHandle = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_PENDING, syncObserver);
			activeSyncHandle = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, syncObserver);
			settingsSyncHandle = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, syncObserver);
		} else {
			pendingSyncHandle = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_PENDING, syncObserver);
			activeSyncHandle = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, syncObserver);
			settingsSyncHandle = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, syncObserver);
		}
	}

	class SyncObserver implements SyncStatusObserver {
		@SuppressWarnings("deprecation")
		@Override
		public void onStatusChanged(int which) {
			// Pending and active sync events also arrive here, so an unchanged flag may be
			// rebroadcast many times while a sync runs.
			broadcastState();
		}
	}

	@SuppressWarnings("deprecation")
	private boolean isMasterSyncOn() {
		return ContentResolver.getMasterSyncAutomatically();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void toggleSwitch() {
		if (isMasterSyncOn()) {
			ContentResolver.setMasterSyncAutomatically(false);
		} else {
			ContentResolver.setMasterSyncAutomatically(true);
		}
	}

	@Override
	public void broadcastState() {
		Intent intent = new Intent(
				"blossom_switch_auto_sync_change");
		if (isMasterSyncOn()) {
			intent.putExtra("STATUS", 1);
		} else {
			intent.putExtra("STATUS", 0);
		}
		context.sendBroadcast(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void release() {
		if (pendingSyncHandle != null) {
			ContentResolver.removeStatusChangeListener(pendingSyncHandle);
			pendingSyncHandle = null;
		}
		if (activeSyncHandle != null) {
			ContentResolver.removeStatusChangeListener(activeSyncHandle);
			activeSyncHandle = null;
		}
		if (settingsSyncHandle != null) {
			ContentResolver.removeStatusChangeListener(settingsSyncHandle);
			settingsSyncHandle = null;
		}
	}

	@Override
	public int getSwitchId() {
		return 17;
	}

}
