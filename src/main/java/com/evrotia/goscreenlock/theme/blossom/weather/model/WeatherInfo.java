package com.evrotia.goscreenlock.theme.blossom.weather.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather of one city: the current conditions and the days ahead.
 */
public class WeatherInfo {
	private final String cityId;
	private final String cityName;
	/** When the weather was built, in milliseconds; 0 before it is fetched. */
	public long updateTime;
	public DayForecast currentWeather;
	public List<DayForecast> forecasts = new ArrayList<DayForecast>();

	public WeatherInfo(String cityId, String cityName, long updateTime) {
		this.cityId = cityId;
		this.cityName = cityName;
		this.updateTime = updateTime;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}
}
