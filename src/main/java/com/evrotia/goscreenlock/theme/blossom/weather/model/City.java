/*
 * Holds one city's server id, name, state, country, time zone and display text. The full
 * constructor sets all six fields, and every field but the display name also has a setter.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.model;

/**
 * A city of the weather server. The display name is the text shown in result lists.
 */
public class City {
	private String cityId;
	private String cityName;
	private String stateName;
	private String countryName;
	private String timeZone;
	private String displayName;

	/**
	 * Every field starts null; getDisplayName stays null here, since it has no setter.
	 */
	public City() {
	}

	/**
	 * Callers build the display text themselves: CitySearchTask passes "city, state, (country)",
	 * CitySearcher passes "city, state, country", and LocationFinder passes just the name.
	 */
	public City(String cityId, String cityName, String stateName, String countryName,
			String timeZone, String displayName) {
		this.cityId = cityId;
		this.cityName = cityName;
		this.stateName = stateName;
		this.countryName = countryName;
		this.timeZone = timeZone;
		this.displayName = displayName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getDisplayName() {
		return displayName;
	}
}
