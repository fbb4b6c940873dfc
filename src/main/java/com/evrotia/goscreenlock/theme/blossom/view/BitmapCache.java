package com.evrotia.goscreenlock.theme.blossom.view;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.util.Hashtable;

/**
 * Single shared instance, created on first use.
 */
public class BitmapCache {

	private static BitmapCache instance = null;
	private Hashtable<Integer, Object> cache = new Hashtable<Integer, Object>();
	private ReferenceQueue<Bitmap> refQueue = new ReferenceQueue<Bitmap>();

	private BitmapCache() {
	}

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public void clear() {
		cache.clear();
	}

	// moves entries after pos one slot down, empties slots whose next key has none, and drops the
	// last moved key
	public void shiftEntries(int pos, int shift) {
		int last = -1;
		for (int i = pos; i < pos+shift; i++) {
			if (cache.containsKey(i+1)) {
				cache.put(i, cache.get(i+1));
				last = i+1;
			} else {
				cache.remove(i);
			}
		}
		if (last != -1 && cache.containsKey(last)) {
			cache.remove(last);
		}
	}
}
