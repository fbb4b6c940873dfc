package com.evrotia.goscreenlock.theme.blossom.weather.search;

import android.content.Context;

import com.evrotia.goscreenlock.theme.blossom.weather.model.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the bundled city data (res/raw/go_city). Each line is
 * "popular city#city id#city name#state#country#time zone", the cities grouped under the popular
 * city they belong to.
 */
public class CitySearcher {

	/**
	 * Fills out with the cities whose name or state contains text.
	 */
	public static void search(Context context, String text, int rawId, List<City> out) {
		out.clear();
		for (String[] fields : read(context, rawId)) {
			if (fields[2].contains(text) || fields[3].contains(text)) {
				out.add(toCity(fields));
			}
		}
	}

	/**
	 * Fills out with the cities grouped under the popular city popularName.
	 */
	public static void searchDetail(Context context, String popularName, int rawId, List<City> out) {
		out.clear();
		for (String[] fields : read(context, rawId)) {
			if (fields[0].equals(popularName)) {
				out.add(toCity(fields));
			}
		}
	}

	private static City toCity(String[] fields) {
		return new City(fields[1], fields[2], fields[3], fields[4], fields[5],
				fields[2] + ", " + fields[3] + ", " + fields[4]);
	}

	private static List<String[]> read(Context context, int rawId) {
		List<String[]> lines = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context
				.getResources().openRawResource(rawId), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("#");
				if (fields.length == 6) {
					lines.add(fields);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}
}
