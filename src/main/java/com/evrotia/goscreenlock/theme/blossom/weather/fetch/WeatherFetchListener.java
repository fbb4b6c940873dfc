package com.evrotia.goscreenlock.theme.blossom.weather.fetch;

import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpResponse2;
import com.evrotia.goscreenlock.theme.blossom.weather.model.WeatherInfo;

import java.util.List;

/**
 * The outcome of a WeatherFetcher, with the responses of the requests it made.
 */
public interface WeatherFetchListener {

	void onSuccess(WeatherInfo weatherInfo, List<HttpResponse2> httpResponseList);

	/** The device has no network. */
	void onLocalError(List<HttpResponse2> httpResponseList);

	/** The server could not be reached or its answer could not be read. */
	void onRemoteError(List<HttpResponse2> httpResponseList);

	/** The server does not know the city. */
	void onCityError(List<HttpResponse2> httpResponseList);
}
