package com.evrotia.goscreenlock.theme.blossom.locker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;
import com.evrotia.goscreenlock.theme.blossom.view.RootView;

/**
 * Example of the locker, the host program that loads this theme; it does the locker's part and
 * no more. It builds RootView with the app's context, starts it with the keys RootView reads (the
 * launching intent's extras override them), passes screen on/off to it, and hands it a monitor
 * bundle (extras "type" and "param") sent to it with a new intent. On the theme's unlock broadcast
 * it hides the lock screen and starts the intent it carries, or the named class. On the theme's
 * lock broadcast it shows the lock screen again, with a new RootView started with the same keys.
 */
public class LockerActivity extends Activity {

	private RootView rootView;

	private Bundle start;

	private final BroadcastReceiver lockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			rootView.onDestroy();
			showRootView();
			startActivity(new Intent(context, LockerActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
	};

	private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			rootView.setVisibility(View.GONE);
			Intent target = intent.getParcelableExtra(CommonUtils.EXTRA_INTENT);
			String packageName = intent.getStringExtra(CommonUtils.EXTRA_PACKAGE);
			String className = intent.getStringExtra(CommonUtils.EXTRA_CLASS);
			if (target == null && packageName != null && className != null) {
				target = new Intent().setClassName(packageName, className)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if (target != null) {
				try {
					startActivity(target);
				} catch (ActivityNotFoundException e) {
				}
			}
			moveTaskToBack(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		start = new Bundle();
		start.putBoolean("isdisplaydate", true);
		start.putInt("istime24", DateFormat.is24HourFormat(this) ? 1 : 0);
		start.putBoolean("isfullscreen", true);
		start.putBoolean("isquake", true);
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			start.putInt("batterylevel", battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
			start.putInt("batterystate", battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
		}
		if (getIntent().getExtras() != null) {
			start.putAll(getIntent().getExtras());
		}
		showRootView();
		registerReceiver(unlockReceiver, new IntentFilter(CommonUtils.ACTION_UNLOCK));
		registerReceiver(lockReceiver, new IntentFilter("com.evrotia.intent.action.LAUNCHER_LOCK"));
	}

	private void showRootView() {
		rootView = new RootView(getApplicationContext());
		setContentView(rootView);
		rootView.onStart(start);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("type")) {
			rootView.onMonitor(intent.getExtras());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		rootView.setVisibility(View.VISIBLE);
		rootView.onResume();
	}

	@Override
	protected void onPause() {
		rootView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		rootView.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(unlockReceiver);
		unregisterReceiver(lockReceiver);
		rootView.onDestroy();
		super.onDestroy();
	}
}
