package com.mapbar.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for the Mapbar device-location SDK (its class and method names are the SDK's own):
 * it asks Android's LocationManager for fixes from the enabled network and GPS providers and
 * hands each one to the listener. a(listener) sets the listener, a() starts, b() stops the
 * updates, c() drops the listener.
 */
public class a implements LocationListener {
	private final LocationManager manager;
	private LocationListener listener;

	public a(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void a(LocationListener listener) {
		this.listener = listener;
	}

	public void a() {
		for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
			try {
				if (manager.isProviderEnabled(provider)) {
					manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public void b() {
		manager.removeUpdates(this);
	}

	public void c() {
		listener = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
