/*
 * Keeps static, process-wide ad state: native ads keyed by an integer index, a load state per
 * index, two response flags and one ad wall controller. loadNativeAd replaces any ad at an index
 * and marks it loading, and its listener later moves that index to failed or loaded. getNativeAd
 * and getAdState read the result. initMobvista loads index 0, sets up the wall SDK and preloads
 * the wall later, and destroyAll tears down what both set up.
 */
package com.sytadex.go.launcherex.theme.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.evrotia.goscreenlock.theme.blossom.R;
import com.mobvista.sdk.m.core.MobvistaAd;
import com.mobvista.sdk.m.core.MobvistaAdWall;

public class AdManager {

	static SparseArray<NativeAd> nativeAds = new SparseArray<NativeAd>();
	// ad state per index: 0 loading, 1 failed, 2 loaded
	static SparseIntArray adStates = new SparseIntArray();
	/**
	 * Both flags are shared by every index: each callback overwrites them, so they describe
	 * whichever ad answered last.
	 */
	public static boolean adFailed = false;
	public static boolean adResponded = false;
	static MobvistaAdWall adWall;
	
	public static void destroyAll() {
		// Visits only index 0, the index that initMobvista loads.
		for (int i=0; i<1; i++) {
			NativeAd nativeAd = nativeAds.get(i);
			if (nativeAd != null) {
				nativeAd.destroy();
			}
		}
		nativeAds.clear();
		adStates.clear();
		if (adWall != null) {
			adWall.release();
			adWall = null;
		}
		MobvistaAd.release();
	}
	
	public static void initMobvista(Activity activity) {
		// The native ad load for index 0 starts before the wall SDK is initialized.
		loadNativeAdFromResource(activity, 0, R.string.welcome_fb_id);
		
		MobvistaAd.init(activity, activity.getResources().getString(R.string.mobvista_app_id), 
				activity.getResources().getString(R.string.mobvista_app_key));
		adWall = MobvistaAd.newAdWallController(activity, 
				activity.getResources().getString(R.string.mobvista_unit_id), 
				activity.getResources().getString(R.string.mobvista_facebook_id));
		// Handler() needs a looper on the calling thread. adWall is read when the runnable runs,
		// 10 s later, and is null if destroyAll ran in between.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (adWall != null) {
					adWall.preloadWall();
				}
			}
		}, 10000);
	}
	
    public static void loadNativeAd(Context context, final int index, String placementId) {
    	// An earlier ad at the same index is unregistered and destroyed before its slot is reused.
    	NativeAd nativeAd = nativeAds.get(index);
    	if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
    	}
    	nativeAd = new NativeAd(context, placementId);
    	nativeAds.put(index, nativeAd);
    	// State 0 is set before loadAd, so callers read loading until a callback arrives.
    	adStates.put(index, 0);
        nativeAd.setAdListener(new AdListener() {
			
			@Override
			public void onError(Ad ad, AdError error) {
				adStates.put(index, 1);
				adFailed = true;
				adResponded = true;
			}
			
			@Override
			public void onAdLoaded(Ad ad) {
				adResponded = true;
				// A non-native ad sets the global failure flag but leaves this index's state at 0.
				if (!(ad instanceof NativeAd)) {
					adFailed = true;
					return;
				} else {
					adFailed = false;
				}
				NativeAd.downloadAndDisplayImage(
						((NativeAd)ad).getAdIcon(), null);
				adStates.put(index, 2);
			}
			
			@Override
			public void onAdClicked(Ad ad) {
			}
		});
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }
    
    public static void loadNativeAdFromResource(Context context, int index, int placementIdResId) {
    	loadNativeAd(context, index, context.getResources().
    			getString(placementIdResId));
    }
    
    public static NativeAd getNativeAd(int index) {
    	return nativeAds.get(index);
    }
    
    public static int getAdState(int index) {
    	// SparseIntArray returns 0 for an unknown key, so an index that was never loaded reads as
    	// loading.
    	return adStates.get(index);
    }
    
    public static void setAdState(int index, boolean clicked) {
    	// clicked maps to 1 and anything else to 2, the same codes used above for failed and
    	// loaded.
    	adStates.put(index, clicked ? 1 : 2);
    }
}
