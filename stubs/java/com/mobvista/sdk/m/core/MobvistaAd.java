package com.mobvista.sdk.m.core;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad wall SDK: it reaches no ad server; it logs its calls under the tag
 * "MobvistaAd" and hands out wall controllers.
 */
public class MobvistaAd {

	public static void init(Context context, String appId, String appKey) {
		Log.i("MobvistaAd", "init app=" + appId);
	}

	public static MobvistaAdWall newAdWallController(Context context, String unitId, String facebookId) {
		return new MobvistaAdWall(unitId);
	}

	public static void release() {
		Log.i("MobvistaAd", "release");
	}
}
