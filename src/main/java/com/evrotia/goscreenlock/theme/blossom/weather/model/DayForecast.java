/*
 * The weather of a single day, fixed at construction; WeatherFetcher builds one for today and one
 * for each forecast day from the server's JSON.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.model;

/**
 * The weather of one day, temperatures in Fahrenheit. Only today's carries a current temperature.
 */
public class DayForecast {
	/**
	 * The server's "type" number, stored unchanged.
	 */
	private final int weatherType;
	/**
	 * Meaningful only for today; WeatherFetcher passes 0 for every forecast day.
	 */
	private final float currentTemp;
	private final float highTemp;
	private final float lowTemp;
	private final String weekDate;

	public DayForecast(int weatherType, float currentTemp, float highTemp, float lowTemp,
			String weekDate) {
		this.weatherType = weatherType;
		this.currentTemp = currentTemp;
		this.highTemp = highTemp;
		this.lowTemp = lowTemp;
		this.weekDate = weekDate;
	}

	public int getWeatherType() {
		return weatherType;
	}

	public float getCurrentTemp() {
		return currentTemp;
	}

	public float getHighTemp() {
		return highTemp;
	}

	public float getLowTemp() {
		return lowTemp;
	}

	public String getWeekDate() {
		return weekDate;
	}
}
