/*
 * Lays out a horizontal row of five tappable icons for wifi, mobile data, ringer, flashlight and
 * brightness, and keeps their look in step with the device through broadcasts. A tap sends a
 * broadcast with a numeric type on the "switch" action and updates the icon at once. Broadcasts
 * received back on the SwitchActions names set the real state, which can overwrite the guessed
 * one. Failure broadcasts open a settings screen instead. Receivers are registered in the
 * constructor and must be released exactly once through onThemeApplied, which also stops the
 * flashlight service that onViewsCreated starts.
 */
package com.evrotia.goscreenlock.theme.blossom.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.goscreenlock.theme.blossom.switcher.SwitchActions;
import com.evrotia.goscreenlock.theme.blossom.switcher.handler.FlashlightOpenService;
import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;

public class SwitchView extends LinearLayout implements View.OnClickListener, ViewCallbacks.ThemeAppliedListener,
		ViewCallbacks.ResetListener, ViewCallbacks.ViewsCreatedListener {

	/**
	 * The five icons are created once in setupViews and compared by identity in onClick to tell
	 * which one was tapped.
	 */
	private ImageView wifiView;
	private ImageView gprsView;
	private ImageView ringerView;
	private ImageView flashlightView;
	private ImageView brightnessView;

	/**
	 * Toggle states shown by alpha: 255 for on, 92 for off.
	 */
	private boolean wifiOn;
	private boolean gprsOn;
	private boolean flashlightOn;
	/**
	 * 0 for mute,1 for vibrate,2 for normal;
	 */
	private int ringerMode;

	/**
	 * Holds a drawable resource id from brightnessIcons, not an index, so onClick compares it
	 * against the array entries; while it is 0 no cycle step matches.
	 */
	private int brightnessState;
	/**
	 * Order matters: a received brightness state of 0 to 3 is used directly as an index here, and
	 * taps step forward through it and wrap from the last to the first.
	 */
	private int[] brightnessIcons = { R.drawable.brightness_auto, R.drawable.brightness_low,
			R.drawable.brightness_half, R.drawable.brightness_all };

	private BroadcastReceiver stateReceiver;
	private BroadcastReceiver failureReceiver;
	private BroadcastReceiver clickableReceiver;

	public SwitchView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setupViews(context);
		registerReceivers(context);
	}

	/**
	 * Every icon starts with a placeholder image and dim alpha until a state broadcast arrives.
	 */
	private void setupViews(Context context) {

		wifiView = new ImageView(context);
		wifiView.setImageResource(R.drawable.wifi_on);
		wifiView.setAlpha(92);
		wifiView.setOnClickListener(this);

		gprsView = new ImageView(context);
		gprsView.setImageResource(R.drawable.apn_on);
		gprsView.setAlpha(92);
		gprsView.setOnClickListener(this);

		ringerView = new ImageView(context);
		ringerView.setImageResource(R.drawable.vibrate);
		ringerView.setOnClickListener(this);

		flashlightView = new ImageView(context);
		flashlightView.setImageResource(R.drawable.flashlight_on);
		flashlightView.setAlpha(92);
		// Without a camera flash no listener is set, so taps on the flashlight icon do nothing and
		// it stays in the row only for layout.
		if (getContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			flashlightView.setOnClickListener(this);
		}

		brightnessView = new ImageView(context);
		brightnessView.setImageResource(R.drawable.brightness_half);
		brightnessView.setOnClickListener(this);

		addItem(wifiView);
		addItem(gprsView);
		addItem(ringerView);
		addItem(flashlightView);
		addItem(brightnessView);

		// The delay lets construction finish before the first request goes out.
		scheduleSync(200);
	}

	/**
	 * Sends type 0 once after the delay; any exception is swallowed so a failed send cannot crash
	 * the lock screen view.
	 */
	private void scheduleSync(int delayMillis) {
		postDelayed(new Runnable() {
			public void run() {
				try {
					broadcastState(0);
				} catch (Exception e) {

				}
			}
		}, delayMillis);
	}

	private void addItem(ImageView itemView) {
		if (itemView != null) {
			// Weight 1 on each of the five items makes them share the row width equally.
			itemView.setLayoutParams(new LinearLayout.LayoutParams(DimenUtil.scaleWidth(50),
					DimenUtil.scaleHeight(50),
					1));
			addView(itemView);
		}
	}

	/**
	 * Type codes used in this class: 0 is the initial request, 1 wifi, 2 mobile data, 3 ringer, 5
	 * flashlight, 6 brightness.
	 */
	private void broadcastState(int type) {
		Intent intent = new Intent("com.evrotia.goscreenlock.theme.blossom.switch");
		Bundle bundle = new Bundle();
		bundle.putInt("switch_state", type);
		intent.putExtras(bundle);
		getContext().sendBroadcast(intent);
	}

	private void registerReceivers(Context context) {

		/**
		 * register the switch state change broadcasts
		 */
		IntentFilter stateFilter = new IntentFilter();
		// Listens on every action name in SwitchActions, though only the five actions compared
		// below change anything.
		for (int i = 0, length = SwitchActions.actionNames.length; i < length; i++) {
			stateFilter.addAction(SwitchActions.actionNames[i]);
		}

		stateReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();

				try {
					if (bundle != null) {
						// getInt returns 0 when "STATUS" is absent, which reads as off, mute or
						// automatic brightness.
						int state = bundle.getInt("STATUS");

						if (intent.getAction().equals("blossom_switch_wifi_change")) {
							if (wifiView != null) {
								// For on/off switches only 1 means on; any other value dims the
								// icon.
								if (1 == state) {
									wifiView.setAlpha(255);
									wifiOn = true;
								} else {
									wifiView.setAlpha(92);
									wifiOn = false;
								}
							}
						} else if (intent.getAction().equals("blossom_switch_gprs_change")) {
							if (gprsView != null) {
								if (1 == state) {
									gprsView.setAlpha(255);
									gprsOn = true;
								} else {
									gprsView.setAlpha(92);
									gprsOn = false;
								}
							}
						} else if (intent.getAction().equals("blossom_flash_light_change")) {
							if (flashlightView != null) {
								if (1 == state) {
									flashlightView.setAlpha(255);
									flashlightOn = true;
								} else {
									flashlightView.setAlpha(92);
									flashlightOn = false;
								}
							}
						} else if (intent.getAction().equals("blossom_switch_ringer_change")) {
							if (ringerView != null) {
								// Values outside 0 to 2 leave the icon and ringerMode unchanged.
								if (0 == state) {
									ringerView.setImageResource(R.drawable.no_bell);
									ringerMode = 0;
								} else if (2 == state) {
									ringerView.setImageResource(R.drawable.bell);
									ringerMode = 2;
								} else if (1 == state) {
									ringerView.setImageResource(R.drawable.vibrate);
									ringerMode = 1;
								}
							}
						} else if (intent.getAction().equals("blossom_switch_brightness_change")
								&& brightnessView != null) {
							// Each value 0 to 3 picks the same slot of brightnessIcons; other
							// values are ignored.
							if (0 == state) {
								brightnessView.setImageResource(brightnessIcons[0]);
								brightnessState = brightnessIcons[0];
							} else if (1 == state) {
								brightnessView.setImageResource(brightnessIcons[1]);
								brightnessState = brightnessIcons[1];
							} else if (3 == state) {
								brightnessView.setImageResource(brightnessIcons[3]);
								brightnessState = brightnessIcons[3];
							} else if (2 == state) {
								brightnessView.setImageResource(brightnessIcons[2]);
								brightnessState = brightnessIcons[2];
							}
						}

					}
				} catch (Exception e) {

				}
			}
		};
		context.registerReceiver(stateReceiver, stateFilter);

		// register the switch failure broadcasts
		IntentFilter failureFilter = new IntentFilter();
		failureFilter.addAction("blossom_failed_wifi_change");
		failureFilter.addAction("blossom_failed_apn_change");
		failureFilter.addAction("blossom_failed_bluth_change");
		failureFilter.addAction("blossom_failed_ring_change");

		// When a switch cannot change state itself, builds an intent to the relevant settings
		// screen and hands it to sendUnlockBroadcast.
		failureReceiver = new BroadcastReceiver() {
			public void onReceive(Context ctx, Intent intent) {
				Intent failureIntent = new Intent();
				try {
					if (intent.getAction().equals("blossom_failed_wifi_change")) {
						String wifiActivity = CommonUtils.getActivityLabel(getContext(),
								"com.android.settings", "com.android.settings.wifi.WifiSettings");
						// The specific settings activity is targeted only when getActivityLabel
						// does not return "none"; otherwise the intent only names the settings
						// package.
						if (!wifiActivity.equalsIgnoreCase("none")) {
							failureIntent.setClassName("com.android.settings",
									"com.android.settings.wifi.WifiSettings");
						} else {
							failureIntent.setPackage("com.android.settings");
						}
						failureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else if (intent.getAction().equals("blossom_failed_apn_change")
							|| intent.getAction().equals("blossom_failed_ring_change")) {
						failureIntent.setPackage("com.android.settings");
						failureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else if (intent.getAction().equals(
							"blossom_failed_bluth_change")) {
						String bluetoothActivity = CommonUtils.getActivityLabel(getContext(),
								"com.android.settings",
								"com.android.settings.bluetooth.BluetoothSettings");
						if (!bluetoothActivity.equalsIgnoreCase("none")) {
							failureIntent.setClassName("com.android.settings",
									"com.android.settings.bluetooth.BluetoothSettings");
						} else {
							failureIntent.setPackage("com.android.settings");
						}
					}
					// Also reached for any action not matched above, in which case the intent is
					// empty.
					CommonUtils.sendUnlockBroadcast(getContext(), null, null, null, failureIntent);
				} catch (Exception e) {

				}
			}
		};
		context.registerReceiver(failureReceiver, failureFilter);

		// register the switch clickable broadcasts
		IntentFilter clickableFilter = new IntentFilter();
		clickableFilter.addAction("blossom_failed_wifi_clickable");
		clickableFilter.addAction("blossom_failed_apn_clickable");
		clickableFilter.addAction("blossom_failed_bluth_clickable");
		clickableFilter.addAction("blossom_failed_ring_clickable");

		clickableReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Only the wifi and mobile data actions are acted on; the other two registered
				// actions fall through.
				if (intent.getAction().equals("blossom_failed_wifi_clickable")) {
					wifiView.setClickable(true);
				} else if (intent.getAction().equals("blossom_failed_apn_clickable")) {
					gprsView.setClickable(true);
				}
			}
		};
		context.registerReceiver(clickableReceiver, clickableFilter);
	}

	public void onClick(View view) {

		if (view == wifiView) {
			broadcastState(1);
			// The icon flips optimistically after the broadcast; a later state broadcast can
			// overwrite it with the real value.
			wifiOn = !wifiOn;
			if (wifiOn) {
				wifiView.setAlpha(255);
			} else {
				wifiView.setAlpha(92);
			}
		} else if (view == gprsView) {
			broadcastState(2);
			gprsOn = !gprsOn;
			if (gprsOn) {
				gprsView.setAlpha(255);
			} else {
				gprsView.setAlpha(92);
			}
		} else if (view == flashlightView) {
			broadcastState(5);
			flashlightOn = !flashlightOn;
			if (flashlightOn) {
				flashlightView.setAlpha(255);
			} else {
				flashlightView.setAlpha(92);
			}
		} else if (view == ringerView) {
			broadcastState(3);
			// Cycles normal (2) to vibrate (1) to mute (0) and back to normal, buzzing only when
			// vibrate is entered.
			if (0 == ringerMode) {
				ringerMode = 2;
				ringerView.setImageResource(R.drawable.bell);
			} else if (1 == ringerMode) {
				ringerMode = 0;
				ringerView.setImageResource(R.drawable.no_bell);
			} else if (2 == ringerMode) {
				ringerMode = 1;
				ringerView.setImageResource(R.drawable.vibrate);
				CommonUtils.vibrate(getContext());
			}

		} else if (view == brightnessView) {
			broadcastState(6);
			// Example: if brightnessState is brightnessIcons[3], the tap wraps it to
			// brightnessIcons[0].
			if (brightnessState == brightnessIcons[0]) {
				brightnessState = brightnessIcons[1];
				brightnessView.setImageResource(brightnessIcons[1]);
			} else if (brightnessState == brightnessIcons[1]) {
				brightnessState = brightnessIcons[2];
				brightnessView.setImageResource(brightnessIcons[2]);
			} else if (brightnessState == brightnessIcons[2]) {
				brightnessState = brightnessIcons[3];
				brightnessView.setImageResource(brightnessIcons[3]);
			} else if (brightnessState == brightnessIcons[3]) {
				brightnessState = brightnessIcons[0];
				brightnessView.setImageResource(brightnessIcons[0]);
			}
		}
	}

	@Override
	public void onThemeApplied() {
		// Calling this a second time would throw IllegalArgumentException, since these receivers
		// are then no longer registered.
		getContext().unregisterReceiver(stateReceiver);
		getContext().unregisterReceiver(failureReceiver);
		getContext().unregisterReceiver(clickableReceiver);
		Intent intent = new Intent();
		intent.setClass(getContext(), FlashlightOpenService.class);
		getContext().stopService(intent);
	}

	@Override
	public void onViewsCreated() {
		Intent intent = new Intent();
		intent.setClass(getContext(), FlashlightOpenService.class);
		// Started here and stopped in onThemeApplied, so the flashlight service runs only while
		// the views are live.
		getContext().startService(intent);
	}

	@Override
	public void onReset() {
		 // Turns a lit flashlight off by sending the same type 5 toggle a tap would; the icon
		 // always ends dimmed. Nothing is sent when it is already off.
		 if (flashlightOn) {
			broadcastState(5);
			flashlightOn = !flashlightOn;
			if (flashlightOn) {
				flashlightView.setAlpha(255);
			} else {
				flashlightView.setAlpha(92);
			}
		}
	}

}
