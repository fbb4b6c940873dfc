package com.facebook.ads;

/**
 * Stand-in for the ad network SDK's listener, called on the main thread.
 */
public interface AdListener {

	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);
}
