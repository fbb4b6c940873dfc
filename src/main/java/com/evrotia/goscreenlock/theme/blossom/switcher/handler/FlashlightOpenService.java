package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FlashlightOpenService extends Service {
	private WindowManager windowManager;
	FlashlightView flashlightView=null;
	public static boolean flashlightOn=false;
	BroadcastReceiver switchReceiver;
	
	SwitchHandler primarySwitch;
	SwitchHandler secondarySwitch;
	SwitchHandler tertiarySwitch;
	SwitchHandler quaternarySwitch;
	SwitchHandler quinarySwitch;
	
	LayoutParams layoutParams;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		primarySwitch = SwitchFactory.getInstance().createSwitch(this,
				20);
		secondarySwitch = SwitchFactory.getInstance().createSwitch(
				this, 21);
		tertiarySwitch = SwitchFactory.getInstance().createSwitch(
				this, 5);
		quaternarySwitch = SwitchFactory.getInstance().createSwitch(
				this, 15);
		quinarySwitch = SwitchFactory.getInstance().createSwitch(this, 14);
		
		windowManager=(WindowManager)getApplicationContext().getSystemService("window");
		flashlightView=new FlashlightView(this);
		flashlightView.setBackgroundColor(Color.BLACK);
	
			
		layoutParams = new LayoutParams();
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = 1;
		layoutParams.width = 1;
		layoutParams.height = 1;
		layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		layoutParams.flags = 40;
		
		windowManager.addView(flashlightView, layoutParams);
		
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.evrotia.goscreenlock.theme.blossom.switch");
		switchReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					try {
						int stateType = bundle.getInt("switch_state");
						switch (stateType) {
							case 0: 
									{
										if(primarySwitch!=null)
											primarySwitch.broadcastState();
										if(secondarySwitch!=null)
											secondarySwitch.broadcastState();
										if(tertiarySwitch!=null)
											tertiarySwitch.broadcastState();
										if(quaternarySwitch!=null)
											quaternarySwitch.broadcastState();
										if(quinarySwitch!=null)
											quinarySwitch.broadcastState();
										break;					
									}
							case 1:
							{
								if (secondarySwitch != null)
									secondarySwitch.toggleSwitch();
								break;
							}
							case 2:
							{
								if (primarySwitch != null)
									primarySwitch.toggleSwitch();
								break;
							}
							case 3:
							{
								if (tertiarySwitch != null)
									tertiarySwitch.toggleSwitch();
								break;
							}
							case 4:
							{
								if (quaternarySwitch != null)
									quaternarySwitch.toggleSwitch();
								break;
							}
							case 5: // 手电筒
	
									if (!flashlightOn) {
										flashlightOn = flashlightView.turnOn();
									} else {
										flashlightOn = false;
										flashlightView.turnOff();
									}	
									Intent broadcastIntent =
											new Intent("blossom_flash_light_change");
									Bundle newBundle = new Bundle();
									newBundle.putInt("STATUS", flashlightOn?1:0);
									broadcastIntent.putExtras(newBundle);
									// 发手电筒状态广播
									sendBroadcast(broadcastIntent);
								

								break;		
										
							case 6:
							{								
								if (quinarySwitch != null)
									quinarySwitch.toggleSwitch();
								break;
		
							}
							default:
								break;
						}
					} catch (Exception e) {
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
		unregisterReceiver(switchReceiver);
		flashlightOn=false;
		try {
			if(primarySwitch!=null)
				primarySwitch.release();
			if(secondarySwitch!=null)
				secondarySwitch.release();
			if(tertiarySwitch!=null)
				tertiarySwitch.release();
			if(quaternarySwitch!=null)
				quaternarySwitch.release();
			if(quinarySwitch!=null)
				quinarySwitch.release();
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
		Process.killProcess(Process.myPid());
	}
	
	

}
