package com.mobvista.sdk.m.core;

import android.util.Log;

/**
 * Stand-in for the ad wall SDK's wall controller: preloading fetches nothing, it is logged under
 * the tag "MobvistaAd".
 */
public class MobvistaAdWall {

	private final String unitId;

	MobvistaAdWall(String unitId) {
		this.unitId = unitId;
	}

	public void preloadWall() {
		Log.i("MobvistaAd", "preloadWall unit=" + unitId);
	}

	public void release() {
		Log.i("MobvistaAd", "release wall unit=" + unitId);
	}
}
