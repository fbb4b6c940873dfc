package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Stand-in for the ad network SDK's native ad. It reaches no ad server: loadAd answers through the
 * listener on the main thread, onError (no fill) when the placement id is empty, else onAdLoaded
 * with an ad that has an icon but no image to show.
 */
public class NativeAd implements Ad {

	public enum MediaCacheFlag {
		ALL
	}

	/** An ad image; the stand-in's ads carry none to download. */
	public static class Image {
	}

	private final String placementId;
	private AdListener adListener;
	private Image adIcon;
	private boolean destroyed;

	public NativeAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(MediaCacheFlag flag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || adListener == null) {
					return;
				}
				if (placementId == null || placementId.length() == 0) {
					adListener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
				} else {
					adIcon = new Image();
					adListener.onAdLoaded(NativeAd.this);
				}
			}
		});
	}

	public Image getAdIcon() {
		return adIcon;
	}

	public static void downloadAndDisplayImage(Image image, ImageView imageView) {
		// The stand-in's images have no pixels: there is nothing to download or show.
	}

	public void unregisterView() {
	}

	public void destroy() {
		destroyed = true;
		adListener = null;
	}
}
