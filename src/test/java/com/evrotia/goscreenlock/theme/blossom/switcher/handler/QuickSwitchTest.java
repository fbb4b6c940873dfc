/*
 * Tests the quick-switch handlers by sending the switch broadcast with a state number, as
 * SwitchView does, and reading the status broadcasts and system settings that follow.
 * FlashlightOpenService is created before each test, and each tap idles the main looper so
 * delivery and any reply finish before the assertions. Robolectric's shadows of the wifi,
 * telephony, audio, camera, bluetooth and settings services hold the state. The last test builds
 * sync, rotation and airplane handlers from SwitchFactory with the sync listeners shadowed.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;
import com.evrotia.goscreenlock.theme.blossom.view.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickSwitchTest {
	/**
	 * The test application; broadcasts and started activities are read from its shadow.
	 */
	private Application app;
	/**
	 * Created for each test; the flashlight test destroys it to check that the torch goes off.
	 */
	private ServiceController<FlashlightOpenService> service;

	@Before
	public void startService() {
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(FlashlightOpenService.class).create();
	}

	/** What SwitchView sends on a tap (state 1..6) or to ask for the states (0). */
	private void tap(int switchState) {
		// In these tests 1 is wifi, 2 mobile data, 3 ringer, 4 bluetooth, 5 flashlight and 6
		// brightness.
		Intent intent = new Intent("com.evrotia.goscreenlock.theme.blossom.switch");
		intent.putExtra("switch_state", switchState);
		app.sendBroadcast(intent);
		// Runs the queued broadcast delivery on the main looper so its effects are visible when
		// tap returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last broadcast with this action, null if none was sent. */
	private Intent last(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Scans from the end so a later broadcast with the same action wins.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	/** STATUS of the last broadcast with this action, null if none was sent. */
	private Integer lastStatus(String action) {
		Intent last = last(action);
		// -1 when the broadcast was sent without a STATUS extra; null only when none was sent.
		return last == null ? null : last.getIntExtra("STATUS", -1);
	}

	private boolean sent(String action) {
		// True for any sent broadcast with this action, whatever its STATUS.
		return lastStatus(action) != null;
	}

	@Test
	public void wifiTapTogglesWifi() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Starting from off, the first tap must report 1 and the second 0.
		wifi.setWifiEnabled(false);
		tap(1);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(Integer.valueOf(1), lastStatus("blossom_switch_wifi_change"));
		tap(1);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(Integer.valueOf(0), lastStatus("blossom_switch_wifi_change"));
		assertFalse(sent("blossom_failed_wifi_change"));
	}

	/** On a refused tap SwitchView asks the locker for that switch's own settings screen. */
	@Test
	public void wifiRefusedAsksForSettings() {
		// Constructed here only so a SwitchView exists to turn the failure broadcast into an
		// unlock request.
		new SwitchView(app);
		// Makes the wifi settings screen resolvable, so the request can name it as an explicit
		// component.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings"));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// With wifi not modifiable the toggle fails, so the handler sends the failure broadcast
		// and reports 0.
		shadowOf(wifi).setWifiModifiable(false);
		tap(1);
		assertFalse(wifi.isWifiEnabled());
		assertTrue(sent("blossom_failed_wifi_change"));
		assertEquals(Integer.valueOf(0), lastStatus("blossom_switch_wifi_change"));
		Intent settings = last(CommonUtils.ACTION_UNLOCK).getParcelableExtra(CommonUtils.EXTRA_INTENT);
		assertEquals("com.android.settings.wifi.WifiSettings", settings.getComponent().getClassName());
		// Without MODIFY_PHONE_STATE the data tap is refused too; its settings request names only
		// the settings package, with no component.
		tap(2);
		settings = last(CommonUtils.ACTION_UNLOCK).getParcelableExtra(CommonUtils.EXTRA_INTENT);
		assertNull(settings.getComponent());
		assertEquals("com.android.settings", settings.getPackage());
	}

	@Test
	public void mobileDataTapTogglesDataWhereAllowed() {
		// Granting this permission lets the data toggle go through;
		// mobileDataRefusedAsksForSettings leaves it out.
		shadowOf(app).grantPermissions(Manifest.permission.MODIFY_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The initial data state is read rather than set, and one tap must flip it: status 1 if
		// data ends up on, 0 if off.
		boolean before = telephony.isDataEnabled();
		tap(2);
		assertEquals(!before, telephony.isDataEnabled());
		assertEquals(Integer.valueOf(before ? 0 : 1), lastStatus("blossom_switch_gprs_change"));
		assertFalse(sent("blossom_failed_apn_change"));
	}

	@Test
	public void mobileDataRefusedAsksForSettings() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		boolean before = telephony.isDataEnabled();
		tap(2);
		assertEquals(before, telephony.isDataEnabled());
		assertTrue(sent("blossom_failed_apn_change"));
	}

	@Test
	public void ringerTapCyclesNormalVibrateMute() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// From NORMAL three taps go VIBRATE, SILENT, NORMAL with statuses 1, 0 and 2; the first
		// tap, for example, leaves VIBRATE and status 1.
		int[] modes = { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT,
				AudioManager.RINGER_MODE_NORMAL };
		int[] statuses = { 1, 0, 2 };
		for (int i = 0; i < modes.length; i++) {
			tap(3);
			assertEquals(modes[i], audio.getRingerMode());
			assertEquals(Integer.valueOf(statuses[i]), lastStatus("blossom_switch_ringer_change"));
		}
	}

	@Test
	public void flashlightTapTurnsTorchOnAndOff() {
		CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		// A camera with flash available is needed for the torch to turn on;
		// flashlightWithoutFlashStaysOff adds none.
		shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		shadowOf(camera).addCamera("0", characteristics);
		tap(5);
		assertTrue(shadowOf(camera).getTorchMode("0"));
		assertEquals(Integer.valueOf(1), lastStatus("blossom_flash_light_change"));
		tap(5);
		assertFalse(shadowOf(camera).getTorchMode("0"));
		assertEquals(Integer.valueOf(0), lastStatus("blossom_flash_light_change"));
		// leaving the menu stops the service, which turns the torch off
		tap(5);
		// The third tap left the torch on, so an off torch here can only come from destroying the
		// service.
		service.destroy();
		assertFalse(shadowOf(camera).getTorchMode("0"));
	}

	@Test
	public void flashlightWithoutFlashStaysOff() {
		// No camera is registered, so the tap reports 0.
		tap(5);
		assertEquals(Integer.valueOf(0), lastStatus("blossom_flash_light_change"));
	}

	@Test
	public void brightnessTapCyclesAutoLowHalfFullAndApplies() {
		// Starting in automatic mode, each of three taps switches to manual and steps LOW, HALF,
		// FULL with statuses 1, 2, 3; a fourth tap returns to automatic with status 0.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		int[] levels = { BrightnessSwitch.LOW, BrightnessSwitch.HALF, BrightnessSwitch.FULL };
		for (int i = 0; i < levels.length; i++) {
			tap(6);
			assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(
					app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
			assertEquals(levels[i], Settings.System.getInt(app.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, -1));
			assertEquals(Integer.valueOf(i + 1), lastStatus("blossom_switch_brightness_change"));
			// getNextStartedActivity removes the start it returns, so each round checks the
			// activity its own tap started.
			assertEquals(BrightnessSettingActivity.class.getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		tap(6);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(
				app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		assertEquals(Integer.valueOf(0), lastStatus("blossom_switch_brightness_change"));
	}

	@Test
	public void stateRequestBroadcastsEveryHeldSwitch() {
		BluetoothAdapter.getDefaultAdapter().disable();
		tap(0);
		// The state request must be answered for each of the five switches listed here.
		for (String action : new String[] { "blossom_switch_wifi_change", "blossom_switch_gprs_change",
				"blossom_switch_ringer_change", "blossom_switch_blue_tooth_change",
				"blossom_switch_brightness_change" }) {
			assertTrue(action, sent(action));
		}
	}

	@Test
	public void bluetoothTapEnablesAdapter() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.disable();
		tap(4);
		assertTrue(adapter.isEnabled());
		// The bluetooth status is read from a state request after the tap: 1 once the adapter is
		// on.
		tap(0);
		assertEquals(Integer.valueOf(1), lastStatus("blossom_switch_blue_tooth_change"));
	}

	/** Robolectric leaves the sync status listeners to the system service; a handle is enough here. */
	@Implements(ContentResolver.class)
	public static class ShadowSyncListeners extends ShadowContentResolver {
		@Implementation
		protected static Object addStatusChangeListener(int mask, SyncStatusObserver observer) {
			return observer;
		}

		@Implementation
		protected static void removeStatusChangeListener(Object handle) {
		}
	}

	@Test
	@Config(shadows = ShadowSyncListeners.class)
	public void factoryCreatesSyncRotationAirplaneHandlers() {
		String[] actions = { "blossom_switch_auto_sync_change", "blossom_switch_auto_rotate_change",
				"blossom_switch_airplane_change" };
		// Ids 17 to 19 map to sync, rotation and airplane; actions[id - 17] picks the action each
		// must send, e.g. 18 gives the auto rotate action.
		for (int id = 17; id <= 19; id++) {
			SwitchHandler handler = SwitchFactory.getInstance().createSwitch(app, id);
			assertNotNull(handler);
			handler.broadcastState();
			assertTrue(sent(actions[id - 17]));
			// Released before the next handler is created, so each one's listeners are removed.
			handler.release();
		}
		// An id the factory does not know, such as 99, gives null.
		assertNull(SwitchFactory.getInstance().createSwitch(app, 99));
	}
}
