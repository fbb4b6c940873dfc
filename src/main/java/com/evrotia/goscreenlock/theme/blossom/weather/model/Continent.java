/*
 * The top of a tree running continent, country, state, city: an id, a name, the display text, and
 * the countries, which callers add in place through getCountries().
 */
package com.evrotia.goscreenlock.theme.blossom.weather.model;

import java.util.ArrayList;
import java.util.List;

public class Continent {
	private final int id;
	private final String name;
	private final String displayName;
	private final List<Country> countries = new ArrayList<Country>();

	public Continent(int id, String name, String displayName) {
		this.id = id;
		this.name = name;
		this.displayName = displayName;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public List<Country> getCountries() {
		return countries;
	}
}
