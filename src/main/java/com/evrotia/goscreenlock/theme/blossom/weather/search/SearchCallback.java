package com.evrotia.goscreenlock.theme.blossom.weather.search;

import com.evrotia.goscreenlock.theme.blossom.weather.model.CityPage;

/**
 * Outcome of a CitySearchTask, called from the task's thread.
 */
public interface SearchCallback {

	/** A page of cities came back; total is the number of cities the search found. */
	void onPageLoaded(CityPage page, int total);

	void onNetworkError();

	void onServerError();

	void onEmptyResult();
}
