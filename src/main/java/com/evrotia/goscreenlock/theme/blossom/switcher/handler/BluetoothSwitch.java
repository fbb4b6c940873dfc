package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import com.evrotia.goscreenlock.theme.blossom.R;

/**
 * 
 *蓝牙
 */
class BluetoothSwitch implements SwitchHandler {
	private Context context;
	/**
	 * Null when the device has no Bluetooth adapter; every method checks for null before using it.
	 */
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothStateReceiver stateReceiver;

	public BluetoothSwitch(Context context) {
		this.context = context;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		stateReceiver = new BluetoothStateReceiver();
		context.registerReceiver(stateReceiver, intentFilter);
	}

	public int getBluetoothState() {
		// Result codes: 1 means on or turning on, 0 means any other adapter state, -1 means no
		// adapter, and -2 means airplane mode is on below API 11.
		int result = -1;
		if (bluetoothAdapter == null) {
			result = -1;
		} else {
			// Below API 11, airplane mode makes Bluetooth count as unavailable, so the adapter is
			// not queried.
			if (Build.VERSION.SDK_INT < 11
					&& Settings.System.getInt(context.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
				result = -2; // 飞行模式并且API 11以下
			} else {
				int state = bluetoothAdapter.getState();
				// STATE_TURNING_ON counts as on, so a tap during power-up takes the disable
				// branch; STATE_TURNING_OFF counts as off.
				if (state == BluetoothAdapter.STATE_ON
						|| state == BluetoothAdapter.STATE_TURNING_ON) {
					result = 1;
				} else {
					result = 0;
				}
			}
		}
		return result;
	}

	/**
	 * Computes and sends the same STATUS values as broadcastState; toggleSwitch calls this method
	 * for its airplane and no-adapter branches.
	 */
	public void broadcastSwitchState() {
		Intent intent = new Intent(
				"blossom_switch_blue_tooth_change");
		boolean airplaneOpen = false;
		int curState = -1;

		if (Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1
				&& Build.VERSION.SDK_INT < 11// API 11以下飞行模式视为蓝牙不可用
		) {
			airplaneOpen = true;
		}
		if (airplaneOpen) {
			curState = -2;
		} else {
			if (bluetoothAdapter != null) {
				curState = bluetoothAdapter.getState();
			} else {
				curState = -1;
			}
		}
		// Transitional adapter states match no case, so nothing is sent until the adapter reaches
		// STATE_ON or STATE_OFF.
		switch (curState) {
			case BluetoothAdapter.STATE_OFF:
				intent.putExtra("STATUS", 0);
				context.sendBroadcast(intent);
				break;
			case BluetoothAdapter.STATE_ON:
				intent.putExtra("STATUS", 1);
				context.sendBroadcast(intent);
				break;
			case -1:
			case -2:
				intent.putExtra("STATUS", 2);
				context.sendBroadcast(intent);
				break;
			default:
		}
	}

	@Override
	public void toggleSwitch() {
		if (bluetoothAdapter != null) {
			// blossom_failed_bluth_clickable is broadcast on every tap before the state check,
			// whichever branch follows.
			Intent intent = new Intent("blossom_failed_bluth_clickable");
			context.sendBroadcast(intent);
			
			
			int currState = getBluetoothState();
			if (currState == 1) {
				try {
					// disable can throw SecurityException; in that case a toast request and
					// blossom_failed_bluth_change are broadcast instead.
					bluetoothAdapter.disable();
				} catch (SecurityException e){
					
					// 发送系统Toast
					Intent msgIntent = new Intent("com.sytadex.go.launcherex.gowidget.framework.ACTION_GO_WIDGET_TOAST_SWITCH");
					// The toast text comes from R.string.bluetooth_internal_error and is passed by
					// broadcast rather than shown here.
					msgIntent.putExtra("extra_toast_string",
							context.getResources().getString(R.string.bluetooth_internal_error));
					context.sendBroadcast(msgIntent);
					
					try {
						Intent broadcast = new Intent(
								"blossom_failed_bluth_change");
						context.sendBroadcast(broadcast);
					} catch (ActivityNotFoundException aex) {
					}
				}
				
			} else if (currState == 0) {
				bluetoothAdapter.enable();
			} else if (currState == -2) {
				// Sends the current state first, so listeners receive STATUS 2, and then opens
				// ToastActivity with the airplane-mode tip.
				broadcastSwitchState();
				// FLAG_ACTIVITY_NEW_TASK is required because the stored context may not be an
				// Activity.
				Intent animIntent = new Intent(context, ToastActivity.class);
				animIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				animIntent.putExtra("stringId", R.string.bluetooth_airplane_on_tips);
				context.startActivity(animIntent);
			} else {// 不存在蓝牙选项
				broadcastSwitchState();
				Intent animIntent = new Intent(context, ToastActivity.class);
				animIntent.putExtra("stringId", R.string.bluetooth_no_adapter);
				animIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(animIntent);
			}
			
	
		}
	}

	@Override
	public void broadcastState() {
		Intent intent = new Intent(
				"blossom_switch_blue_tooth_change");
		boolean airplaneOpen = false;
		int curState = -1;

		if (Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1
				&& Build.VERSION.SDK_INT < 11// API 11以下飞行模式视为蓝牙不可用
		) {
			airplaneOpen = true;
		}
		if (airplaneOpen) {
			curState = -2;
		} else {
			if (bluetoothAdapter != null) {
				curState = bluetoothAdapter.getState();
			} else {
				curState = -1;
			}
		}
		// As in broadcastSwitchState, transitional adapter states send nothing; airplane mode
		// below API 11 and a missing adapter both map to STATUS 2.
		switch (curState) {
			case BluetoothAdapter.STATE_OFF:
				intent.putExtra("STATUS", 0);
				context.sendBroadcast(intent);
				break;
			case BluetoothAdapter.STATE_ON:
				intent.putExtra("STATUS", 1);
				context.sendBroadcast(intent);
				break;
			case -1:
			case -2:
				intent.putExtra("STATUS", 2);
				context.sendBroadcast(intent);
				break;
			default:
		}
	}

	@Override
	public void release() {
		if (stateReceiver != null) {
			context.unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
	}

	@Override
	public int getSwitchId() {
		return 15;
	}

	class BluetoothStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every adapter or airplane-mode change that is received triggers a fresh state
			// broadcast.
			broadcastState();
		}
	}
}
