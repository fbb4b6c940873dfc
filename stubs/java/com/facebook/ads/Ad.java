package com.facebook.ads;

/**
 * Stand-in for the ad network SDK's ad type (see NativeAd).
 */
public interface Ad {
}
