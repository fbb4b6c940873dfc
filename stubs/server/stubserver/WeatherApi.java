package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the weather server (path /goweatherex): the guide (continents, countries, states,
 * cities), city search by keyword in pages, the city nearest a latitude/longitude, and a city's
 * weather, all from data/weather.json (temperatures in Fahrenheit). Every answer is JSON with
 * head.result "1", or "0" when nothing matches; a missing or malformed parameter gets status 400.
 */
public class WeatherApi implements HttpHandler {

	static final int PAGE_SIZE = 8;

	/** States with more cities than this answer with their first letters until one is picked. */
	static final int LETTER_FILTER_LIMIT = 6;

	private final JSONArray continents;

	public WeatherApi() throws IOException {
		try {
			continents = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/weather.json")),
					StandardCharsets.UTF_8)).getJSONArray("continents");
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
		JSONObject answer;
		try {
			answer = answer(exchange.getRequestURI().getPath(), query, exchange.getRequestHeaders().getFirst("Host"));
		} catch (JSONException | RuntimeException e) {
			StubServer.send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (answer == null) {
			StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StubServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject answer(String path, Map<String, String> query, String host) throws JSONException {
		JSONObject answer = new JSONObject();
		switch (path) {
		case "/goweatherex/guide/continent":
			JSONArray list = new JSONArray();
			for (JSONObject continent : items(continents)) {
				list.put(pick(continent, "continent", "continentId"));
			}
			return result(answer.put("continents", list), list.length());
		case "/goweatherex/guide/country":
			list = new JSONArray();
			for (JSONObject continent : items(continents)) {
				if (continent.getInt("continentId") == Integer.parseInt(query.get("continentid"))) {
					for (JSONObject country : items(continent.getJSONArray("countries"))) {
						list.put(pick(country, "country", "countryId"));
					}
				}
			}
			return result(answer.put("countries", list), list.length());
		case "/goweatherex/guide/state":
			list = new JSONArray();
			for (JSONObject[] place : cities()) {
				if (place[1].getInt("countryId") == Integer.parseInt(query.get("countryid"))
						&& !contains(list, "stateId", place[2].getInt("stateId"))) {
					list.put(pick(place[2], "state", "stateId"));
				}
			}
			return result(answer.put("states", list), list.length());
		case "/goweatherex/guide/cities":
			return guideCities(answer, Integer.parseInt(query.get("stateid")), query.get("alphabet"));
		case "/goweatherex/city/search":
			return search(answer, query, host);
		case "/goweatherex/city/location":
			return nearest(answer, Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")));
		case "/goweatherex/weather":
			return weather(answer, query.get("cityid"));
		default:
			return null;
		}
	}

	/** A state's cities, or with too many of them and no letter picked, their first letters. */
	private JSONObject guideCities(JSONObject answer, int stateId, String alphabet) throws JSONException {
		List<JSONObject[]> found = new ArrayList<>();
		List<String> letters = new ArrayList<>();
		for (JSONObject[] place : cities()) {
			if (place[2].getInt("stateId") == stateId) {
				String letter = place[3].getString("city").substring(0, 1).toUpperCase(Locale.ROOT);
				if (!letters.contains(letter)) {
					letters.add(letter);
				}
				if (alphabet == null || alphabet.equalsIgnoreCase(letter)) {
					found.add(place);
				}
			}
		}
		boolean filter = alphabet == null && found.size() > LETTER_FILTER_LIMIT;
		letters.sort(null);
		answer.put("filterList", filter ? String.join(", ", letters) : "");
		JSONArray list = new JSONArray();
		for (JSONObject[] place : filter ? new ArrayList<JSONObject[]>() : found) {
			list.put(city(place));
		}
		return result(answer.put("cities", list), filter ? letters.size() : list.length());
	}

	/** Cities whose name holds the keyword, page by page; nextUrl asks for the following page. */
	private JSONObject search(JSONObject answer, Map<String, String> query, String host) throws JSONException {
		String keyword = query.get("keyword").trim().toLowerCase(Locale.ROOT);
		int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
		List<JSONObject[]> found = new ArrayList<>();
		for (JSONObject[] place : cities()) {
			if (keyword.length() > 0 && place[3].getString("city").toLowerCase(Locale.ROOT).contains(keyword)) {
				found.add(place);
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * PAGE_SIZE); i++) {
			list.put(city(found.get(i)));
		}
		String nextUrl = "";
		if (page * PAGE_SIZE < found.size()) {
			nextUrl = "http://" + host + "/goweatherex/city/search?keyword="
					+ URLEncoder.encode(query.get("keyword"), StandardCharsets.UTF_8) + "&page=" + (page + 1);
		}
		answer.put("total", found.size()).put("nextUrl", nextUrl);
		return result(answer.put("cities", list), list.length());
	}

	/** The city nearest the point, by great-circle distance. */
	private JSONObject nearest(JSONObject answer, double lat, double lng) throws JSONException {
		JSONObject[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (JSONObject[] place : cities()) {
			double dLat = Math.toRadians(place[3].getDouble("lat") - lat);
			double dLng = Math.toRadians(place[3].getDouble("lng") - lng);
			double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
					* Math.cos(Math.toRadians(place[3].getDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
			if (a < bestDistance) {
				bestDistance = a;
				best = place;
			}
		}
		return result(answer.put("city", city(best)), 1);
	}

	/** Today's weather and the days ahead, named by their weekday from today on. */
	private JSONObject weather(JSONObject answer, String cityId) throws JSONException {
		for (JSONObject[] place : cities()) {
			if (place[3].getString("cityId").equals(cityId)) {
				Calendar day = Calendar.getInstance();
				SimpleDateFormat week = new SimpleDateFormat("EEE", Locale.US);
				JSONArray now = place[3].getJSONArray("weather");
				answer.put("city", place[3].getString("city")).put("cityId", cityId);
				answer.put("current", new JSONObject().put("type", now.getInt(0)).put("temp", now.getInt(1))
						.put("high", now.getInt(2)).put("low", now.getInt(3)).put("week", week.format(day.getTime())));
				JSONArray forecasts = new JSONArray();
				for (JSONArray next : arrays(place[3].getJSONArray("forecasts"))) {
					day.add(Calendar.DAY_OF_MONTH, 1);
					forecasts.put(new JSONObject().put("type", next.getInt(0)).put("high", next.getInt(1))
							.put("low", next.getInt(2)).put("week", week.format(day.getTime())));
				}
				return result(answer.put("forecasts", forecasts), 1);
			}
		}
		return result(answer, 0);
	}

	/** Each city with its continent, country and state: {continent, country, state, city}. */
	private List<JSONObject[]> cities() throws JSONException {
		List<JSONObject[]> places = new ArrayList<>();
		for (JSONObject continent : items(continents)) {
			for (JSONObject country : items(continent.getJSONArray("countries"))) {
				for (JSONObject state : items(country.getJSONArray("states"))) {
					for (JSONObject city : items(state.getJSONArray("cities"))) {
						places.add(new JSONObject[] {continent, country, state, city});
					}
				}
			}
		}
		return places;
	}

	private static JSONObject city(JSONObject[] place) throws JSONException {
		return pick(place[3], "city", "cityId", "timeZone").put("state", place[2].getString("state"))
				.put("country", place[1].getString("country"));
	}

	private static JSONObject result(JSONObject answer, int count) throws JSONException {
		return answer.put("head", new JSONObject().put("result", count > 0 ? "1" : "0"));
	}

	private static JSONObject pick(JSONObject from, String... names) throws JSONException {
		JSONObject picked = new JSONObject();
		for (String name : names) {
			picked.put(name, from.get(name));
		}
		return picked;
	}

	private static boolean contains(JSONArray list, String name, int id) throws JSONException {
		for (JSONObject item : items(list)) {
			if (item.getInt(name) == id) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> items(JSONArray array) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
		return items;
	}

	private static List<JSONArray> arrays(JSONArray array) throws JSONException {
		List<JSONArray> items = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONArray(i));
		}
		return items;
	}
}
