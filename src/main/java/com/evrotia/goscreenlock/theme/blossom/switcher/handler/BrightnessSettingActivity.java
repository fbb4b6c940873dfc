/*
 * Short-lived activity that applies the system brightness setting to its own window and then
 * closes. onCreate reads Settings.System.SCREEN_BRIGHTNESS, scales that 0-255 value to the 0-1
 * range of screenBrightness, and posts a message that finishes the activity after 10 ms.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 亮度设置Activity
 */
public class BrightnessSettingActivity extends Activity {

	/**
	 * 完成 Finish Activity
	 */
	private Handler finishHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int curBrightness = getSystemBrightness(this);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// For example, 128 / 255 gives about 0.5; a failed read returns 0, which gives a window
		// brightness of 0.
		layoutParams.screenBrightness = curBrightness / 255.0F;
		getWindow().setAttributes(layoutParams);
		createFinishHandler();
		// Any message that reaches finishHandler finishes the activity; the what value 1 is not
		// checked.
		finishHandler.sendEmptyMessageDelayed(1, 10l);
	}

	/**
	 * <br>功能简述:创建Handler
	 */
	private void createFinishHandler() {
		finishHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				finish();
			}

		};
	}

	/**
	 * <br>功能简述:获取系统亮度
	 * @param context
	 * @return
	 */
	public int getSystemBrightness(Context context){
		int ret = 0;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			ret = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
