package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

/**
 * 开关: 切换, 广播状态, 释放
 */
public interface SwitchHandler {

	void toggleSwitch();

	/**
	 * 发出 blossom_switch_*_change 广播, STATUS 为当前状态
	 */
	void broadcastState();

	void release();

	int getSwitchId();
}
