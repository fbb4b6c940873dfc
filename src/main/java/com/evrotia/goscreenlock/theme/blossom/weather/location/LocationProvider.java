/*
 * Base for a location source that a LocationFinder creates for each attempt, starts with locate
 * and stops with cancel; it keeps the context and that finder.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.location;

import android.content.Context;

/**
 * A source of device locations run by a LocationFinder.
 */
public abstract class LocationProvider {
	protected Context context;
	protected LocationFinder locationFinder;

	public LocationProvider(Context context, LocationFinder locationFinder) {
		this.context = context;
		this.locationFinder = locationFinder;
	}

	public abstract void cancel();

	public abstract boolean locate(int mode, LocationCallback callback);
}
