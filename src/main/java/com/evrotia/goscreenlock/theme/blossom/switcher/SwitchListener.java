package com.evrotia.goscreenlock.theme.blossom.switcher;

import android.content.Context;
import android.content.Intent;

/**
 * 开关状态改变的监听接口
 * 
 */
public interface SwitchListener {

	/**
	 * <br>功能简述: 开关状态改变触发的回调方法
	 * 
	 * @param context
	 * @param intent
	 */
	void onSwitchChanged(Context context, Intent intent);
}
