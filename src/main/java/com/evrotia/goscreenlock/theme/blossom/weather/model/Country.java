/*
 * The level between continent and state: an id, a name, the display text, and the states, which
 * callers add in place through the list getStates() returns.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.model;

import java.util.ArrayList;
import java.util.List;

public class Country {
	private final int id;
	private final String name;
	private final String displayName;
	private final List<State> states = new ArrayList<State>();

	public Country(int id, String name, String displayName) {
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

	public List<State> getStates() {
		return states;
	}
}
