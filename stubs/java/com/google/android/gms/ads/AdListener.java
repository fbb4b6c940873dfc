package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: AdView calls it back with the outcome of loadAd.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
