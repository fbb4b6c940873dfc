package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.app.admin.DeviceAdminReceiver;

/**
 * <br>类描述:锁屏广播接收Receiver
 */
public class LockScreenReceiver extends DeviceAdminReceiver {

}
