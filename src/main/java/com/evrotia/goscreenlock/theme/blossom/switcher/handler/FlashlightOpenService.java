/*
 * Background service that hosts a 1x1 overlay FlashlightView and acts on switch commands it
 * receives by broadcast. onCreate creates five handlers through SwitchFactory, adds the overlay,
 * and registers a receiver for com.evrotia.goscreenlock.theme.blossom.switch that only senders
 * holding the SWITCH permission can reach. The switch_state extra selects the command: 0
 * rebroadcasts the handlers' states, 1-4 and 6 each toggle one handler, and 5 toggles the
 * flashlight and broadcasts blossom_flash_light_change. onDestroy releases the handlers, removes
 * the overlay and kills the process.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FlashlightOpenService extends Service {
	private WindowManager windowManager;
	FlashlightView flashlightView=null;
	/**
	 * Static, so it holds the result of the last toggle for the whole process; onDestroy resets it
	 * to false.
	 */
	public static boolean flashlightOn=false;
	BroadcastReceiver switchReceiver;
	
	SwitchHandler mobileDataSwitch;
	SwitchHandler wifiSwitch;
	SwitchHandler ringerSwitch;
	SwitchHandler bluetoothSwitch;
	SwitchHandler brightnessSwitch;
	
	LayoutParams layoutParams;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Any of these handlers may be null, and every use below checks for null first.
		mobileDataSwitch = SwitchFactory.getInstance().createSwitch(this,
				20);
		wifiSwitch = SwitchFactory.getInstance().createSwitch(
				this, 21);
		ringerSwitch = SwitchFactory.getInstance().createSwitch(
				this, 5);
		bluetoothSwitch = SwitchFactory.getInstance().createSwitch(
				this, 15);
		brightnessSwitch = SwitchFactory.getInstance().createSwitch(this, 14);
		
		windowManager=(WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		flashlightView=new FlashlightView(this);
		flashlightView.setBackgroundColor(Color.BLACK);
	
			
		layoutParams = new LayoutParams();
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		// The overlay is 1x1 pixel at the top right; TYPE_SYSTEM_ALERT lets a service add it, and
		// the flags keep it from taking focus or blocking touches outside its bounds.
		layoutParams.width = 1;
		layoutParams.height = 1;
		layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		
		windowManager.addView(flashlightView, layoutParams);
		
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.evrotia.goscreenlock.theme.blossom.switch");
		switchReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					try {
						// A missing switch_state reads as 0, which triggers the full state
						// rebroadcast.
						int stateType = bundle.getInt("switch_state");
						switch (stateType) {
							case 0: 
									{
										if(mobileDataSwitch!=null)
											mobileDataSwitch.broadcastState();
										if(wifiSwitch!=null)
											wifiSwitch.broadcastState();
										if(ringerSwitch!=null)
											ringerSwitch.broadcastState();
										if(bluetoothSwitch!=null)
											bluetoothSwitch.broadcastState();
										if(brightnessSwitch!=null)
											brightnessSwitch.broadcastState();
										break;					
									}
							case 1:
							{
								if (wifiSwitch != null)
									wifiSwitch.toggleSwitch();
								break;
							}
							case 2:
							{
								if (mobileDataSwitch != null)
									mobileDataSwitch.toggleSwitch();
								break;
							}
							case 3:
							{
								if (ringerSwitch != null)
									ringerSwitch.toggleSwitch();
								break;
							}
							case 4:
							{
								if (bluetoothSwitch != null)
									bluetoothSwitch.toggleSwitch();
								break;
							}
							case 5: // 手电筒
	
									// The flag takes turnOn's result, so if turnOn returns false
									// the flag stays off and the next command tries again.
									if (!flashlightOn) {
										flashlightOn = flashlightView.turnOn();
									} else {
										flashlightOn = false;
										flashlightView.turnOff();
									}	
									Intent broadcastIntent =
											new Intent("blossom_flash_light_change");
									Bundle newBundle = new Bundle();
									// STATUS 1 means on and 0 means off, the same encoding the
									// other handlers use.
									newBundle.putInt("STATUS", flashlightOn?1:0);
									broadcastIntent.putExtras(newBundle);
									// 发手电筒状态广播
									sendBroadcast(broadcastIntent);
								

								break;		
										
							case 6:
							{								
								if (brightnessSwitch != null)
									brightnessSwitch.toggleSwitch();
								break;
		
							}
							default:
								break;
						}
					} catch (Exception e) {
						// An exception from any handler is printed, and the receiver stays
						// registered for later commands.
						e.printStackTrace();
					}
	
				}
			}
		};
		registerReceiver(switchReceiver, filter,
				"com.evrotia.goscreenlock.theme.blossom.permission.SWITCH", null);
	}

	@Override
	public void onStart(Intent arg0, int arg1) {
		super.onStart(arg0, arg1);
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered first so that no command arrives while the handlers are
		// being released.
		unregisterReceiver(switchReceiver);
		flashlightOn=false;
		try {
			// Release errors are swallowed so that the overlay is still turned off and removed.
			if(mobileDataSwitch!=null)
				mobileDataSwitch.release();
			if(wifiSwitch!=null)
				wifiSwitch.release();
			if(ringerSwitch!=null)
				ringerSwitch.release();
			if(bluetoothSwitch!=null)
				bluetoothSwitch.release();
			if(brightnessSwitch!=null)
				brightnessSwitch.release();
		}
		catch(Exception e) {
		}
		try {
			flashlightView.turnOff();
			windowManager.removeView(flashlightView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		// Kills the whole process after teardown, which also ends any other components running in
		// it.
		Process.killProcess(Process.myPid());
	}
	
	

}
