/*
 * Gets a device location and reports the result through a LocationCallback. locate stores the
 * callback and checks network and location support, reporting a status for modes 3 and 2.
 * Otherwise it hands this listener to a mapbar library object and returns; the result arrives
 * later in onLocationChanged, which relies on locate having set the callback first. The cancelled
 * flag only stops results from being reported, and the closing calls on the library object run
 * either way.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.location.celllocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.evrotia.goscreenlock.theme.blossom.weather.location.LocationCallback;
import com.evrotia.goscreenlock.theme.blossom.weather.location.LocationFinder;
import com.evrotia.goscreenlock.theme.blossom.weather.location.LocationProvider;
import com.evrotia.goscreenlock.theme.blossom.weather.common.CityIdResolver;


public class MapbarLocator extends LocationProvider implements
		LocationListener {
	private LocationCallback callback;
	private boolean cancelled;
	private com.mapbar.android.location.a mapbarLocation;

	public MapbarLocator(Context context, LocationFinder finder) {
		super(context, finder);
		cancelled = false;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public boolean locate(int mod, LocationCallback cb) {
		callback = cb;
		// Error code 7: network not available, code 5: location failed
		if (!CityIdResolver.isNetworkAvailable(context)) {
			// With no network, the finder is told the attempt has ended before the error reaches
			// the callback, and false shows that nothing was started.
			locationFinder.onLocateFinished();
			callback.onLocateError(7);
			return false;
		}
		if (mod == 3)
			callback.onStatusChanged(5);
		else if (mod == 2)
			callback.onStatusChanged(6);
		// On this path the error is reported but true is still returned, and onLocateFinished is
		// not called.
		if (!CityIdResolver.isLocationSupported(context)) {
			callback.onLocateError(5);
		} else {
			startMapbarLocation();
			return true;
		}
		return true;
	}

	private void startMapbarLocation() {
		// The library object is created once and reused by later calls to locate.
		if (mapbarLocation == null)
			mapbarLocation = new com.mapbar.android.location.a(context);
		mapbarLocation.a(this);
		mapbarLocation.a();
	}

	@Override
	public void onLocationChanged(Location location) {
		// After cancel, a late result is dropped without notifying the callback or the finder; a
		// null location is reported as error 5.
		if (!cancelled) {
			locationFinder.onLocateFinished();
			if (location != null)
				callback.onLocationChanged(location);
			else
				callback.onLocateError(5);
		}
		mapbarLocation.c();
		mapbarLocation.b();
	}

	@Override
	public void onProviderDisabled(String s) {
	}

	@Override
	public void onProviderEnabled(String s) {
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {
	}
}
