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
	private Object syncHandleOne, syncHandleTwo, syncHandleThree;

	public SyncSwitch(Context context) {
		this.context = context;
		broadcastState();
		syncObserver = new SyncObserver();
		if (Build.VERSION.SDK_INT >= 8) {
			syncHandleOne = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_PENDING, syncObserver);
			syncHandleTwo = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, syncObserver);
			syncHandleThree = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, syncObserver);
		} else {
			syncHandleOne = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_PENDING, syncObserver);
			syncHandleTwo = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, syncObserver);
			syncHandleThree = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, syncObserver);
		}
	}

	class SyncObserver implements SyncStatusObserver {
		@SuppressWarnings("deprecation")
		@Override
		public void onStatusChanged(int which) {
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
		if (syncHandleOne != null) {
			ContentResolver.removeStatusChangeListener(syncHandleOne);
			syncHandleOne = null;
		}
		if (syncHandleTwo != null) {
			ContentResolver.removeStatusChangeListener(syncHandleTwo);
			syncHandleTwo = null;
		}
		if (syncHandleThree != null) {
			ContentResolver.removeStatusChangeListener(syncHandleThree);
			syncHandleThree = null;
		}
	}

	@Override
	public int getSwitchId() {
		return 17;
	}

}
