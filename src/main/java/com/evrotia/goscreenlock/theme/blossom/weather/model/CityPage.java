package com.evrotia.goscreenlock.theme.blossom.weather.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a city search. The weather server answers
 * http://api.example/goweatherex/city/search?keyword=K (and the page urls it hands on) with
 * {"head":{"result":"1"}, "total":T, "nextUrl":U, "cities":[{"city","cityId","state","country",
 * "timeZone"}, ...]}, result "0" when no city matches; U is the url of the following page, empty
 * on the last one. The page before is kept here so that going back needs no request.
 */
public class CityPage {
	private final List<City> cities = new ArrayList<City>();
	private String nextUrl;
	private CityPage previousPage;

	public CityPage(String nextUrl, CityPage previousPage) {
		this.nextUrl = nextUrl;
		this.previousPage = previousPage;
	}

	public List<City> getCities() {
		return cities;
	}

	public boolean hasNextPage() {
		return nextUrl != null && nextUrl.length() > 0;
	}

	public String getNextUrl() {
		return nextUrl;
	}

	public CityPage getPreviousPage() {
		return previousPage;
	}

	public boolean isFirstPage() {
		return previousPage == null;
	}
}
