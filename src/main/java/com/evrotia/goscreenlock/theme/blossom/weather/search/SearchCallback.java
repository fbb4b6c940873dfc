package com.evrotia.goscreenlock.theme.blossom.weather.search;

import com.evrotia.goscreenlock.theme.blossom.weather.model.CityPage;

/**
 * Outcome of a CitySearchTask, called from the task's thread.
 */
public interface SearchCallback {

	/** A page of cities came back; type is the task's type (1 a new search, 2 a further page). */
	void onPageLoaded(CityPage page, int type);

	void onNetworkError();

	void onServerError();

	void onEmptyResult();
}
