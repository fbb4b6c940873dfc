/*
 * Lists the broadcast action strings sent when a switch's state changes. Handlers such as
 * AirplaneSwitch and RotationSwitch send intents with these actions and an integer STATUS extra, 1
 * for on and 0 for off.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher;

public class SwitchActions {
	// 所有开关状态改变的广播action
	public static final String[] actionNames = {
		"blossom_switch_wifi_change",
		"blossom_switch_gprs_change",
		"blossom_switch_gps_change",
		"blossom_switch_blue_tooth_change",
		"blossom_switch_airplane_change",
		"blossom_switch_auto_rotate_change",
		"blossom_switch_auto_sync_change",
		"blossom_switch_brightness_change",
		"blossom_switch_ringer_change",
		"blossom_switch_vibrate_change",
		"blossom_switch_timeout_change",
		"blossom_switch_lock_screen_change",
		"blossom_switch_battery_change",
		"blossom_switch_sd_mount_change",
		"blossom_switch_sd_volume_mount_change",
		"blossom_switch_wifi_ap_change",
		"blossom_haptic_feedback_change",
		"blossom_flash_light_change"
		};

}
