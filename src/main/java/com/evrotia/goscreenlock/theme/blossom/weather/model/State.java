package com.evrotia.goscreenlock.theme.blossom.weather.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A state holds either its cities or, when it has too many of them, the first letters to filter
 * them by.
 */
public class State {
	private final int id;
	private final String name;
	private final String displayName;
	private final List<City> cities = new ArrayList<City>();
	private final List<String> letters = new ArrayList<String>();
	private boolean hasLetterFilter;

	public State(int id, String name, String displayName) {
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

	public List<City> getCities() {
		return cities;
	}

	public List<String> getLetters() {
		return letters;
	}

	public boolean hasLetterFilter() {
		return hasLetterFilter;
	}

	public void setHasLetterFilter(boolean hasLetterFilter) {
		this.hasLetterFilter = hasLetterFilter;
	}
}
