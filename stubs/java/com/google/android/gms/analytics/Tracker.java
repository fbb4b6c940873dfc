package com.google.android.gms.analytics;

import android.util.Log;

/**
 * Stand-in for Google Play services' analytics tracker: it sends nothing and logs its settings
 * under the tag "Tracker".
 */
public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableExceptionReporting(boolean enabled) {
		Log.i("Tracker", trackingId + " exception reporting " + enabled);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		Log.i("Tracker", trackingId + " advertising id collection " + enabled);
	}

	public void enableAutoActivityTracking(boolean enabled) {
		Log.i("Tracker", trackingId + " auto activity tracking " + enabled);
	}
}
