package com.evrotia.goscreenlock.theme.blossom.weather.location;

import android.location.Location;

import com.evrotia.goscreenlock.theme.blossom.weather.model.City;

/**
 * The events of one locate request. Error causes: 5 no fix, 7 no network.
 */
public interface LocationCallback {

	/** The request ended without a result; 3 is a timeout. */
	void onFailed(int errorCode);

	/** The weather server could not turn the location into a city. */
	void onServerError();

	void onStatusChanged(int status);

	void onLocated(City city, Location location);

	/** A step failed; the caller may try again at its next stage. */
	void onLocateError(int errorCause);

	/** A raw fix arrived; the caller hands it back through LocationFinder.updateLocation. */
	void onLocationChanged(Location location);
}
