/*
 * Fetches one city's weather and reports it through a WeatherFetchListener. It first checks a
 * static cache shared by every instance. On a miss it checks the network and makes one request
 * with a fresh HttpClient2, and the single HttpResponse2 collects the result code and timings. A
 * successful parse is cached before onSuccess, so a later fetcher with setUseCache(true) can reuse
 * it. The setters must be called before start(), which runs the whole path on the calling thread.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.fetch;

import android.content.Context;
import android.os.SystemClock;

import com.evrotia.goscreenlock.theme.blossom.weather.common.CityIdResolver;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpClient2;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpClientProvider;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpRequest;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpResponse2;
import com.evrotia.goscreenlock.theme.blossom.weather.model.DayForecast;
import com.evrotia.goscreenlock.theme.blossom.weather.model.WeatherInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the weather of the request's city from the weather server. start() blocks, so it runs
 * off the main thread; the listener hears the outcome on that same thread.
 */
public class WeatherFetcher {
	/**
	 * One hour in milliseconds. An entry built at updateTime T is served while now - T is below
	 * this, so an entry built 59 minutes ago is still used and one built 61 minutes ago is not.
	 */
	private static final long CACHE_LIFETIME = 3600000L;

	/** The last weather fetched for each city id, read when the cache is on. */
	private static final Map<String, WeatherInfo> cache = new HashMap<String, WeatherInfo>();

	private final Context context;
	private final WeatherInfo request;
	private final WeatherFetchListener listener;
	private boolean useCache;
	private String language;

	public WeatherFetcher(Context context, WeatherInfo request, WeatherFetchListener listener) {
		this.context = context;
		this.request = request;
		this.listener = listener;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	/**
	 * The request's language; the device's own language stands in when it is null.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	public void start() {
		List<HttpResponse2> responses = new ArrayList<HttpResponse2>();
		synchronized (cache) {
			WeatherInfo cached = cache.get(request.getCityId());
			// A hit needs caching turned on, an entry for the city id and an age under
			// CACHE_LIFETIME. The list handed over stays empty, since no request was made.
			if (useCache && cached != null
					&& System.currentTimeMillis() - cached.updateTime < CACHE_LIFETIME) {
				listener.onSuccess(cached, responses);
				return;
			}
		}
		HttpClient2 client = HttpClientProvider.getClient();
		// The response is added before the network check, so even onLocalError receives it,
		// carrying code 3.
		HttpResponse2 response = new HttpResponse2();
		responses.add(response);
		if (!client.checkNetwork(response, context)) {
			listener.onLocalError(responses);
			return;
		}
		WeatherInfo info = null;
		boolean cityKnown = true;
		try {
			HttpRequest httpRequest = new HttpRequest("http://api.example/goweatherex/weather");
			httpRequest.addParam("cityid", request.getCityId());
			httpRequest.setCommonParams(context,
					language != null ? language : CityIdResolver.getLanguage(context));
			response.setStartTime(SystemClock.elapsedRealtime());
			InputStream in = client.openStream(httpRequest.getUrl(), httpRequest, response);
			// A null stream means openStream already set code 4, 5 or 6. In that case info stays
			// null and cityKnown stays true, which leads to onRemoteError.
			if (in != null) {
				JSONObject object = new JSONObject(CityIdResolver.readString(in));
				in.close();
				cityKnown = "1".equals(object.getJSONObject("head").getString("result"));
				if (cityKnown) {
					info = parseWeather(object);
					response.setFinishTime(SystemClock.elapsedRealtime());
					response.setResultCode(1);
				} else {
					response.setResultCode(0);
				}
			}
		} catch (Exception e) {
			// Url, read and JSON failures, including a missing key, end here with code 7. With
			// info still null, they end in onRemoteError.
			e.printStackTrace();
			response.setResultCode(7);
		} finally {
			client.release();
		}
		// Only a parsed answer is cached, replacing any older entry for that city id.
		if (info != null) {
			synchronized (cache) {
				cache.put(info.getCityId(), info);
			}
			listener.onSuccess(info, responses);
		} else if (!cityKnown) {
			listener.onCityError(responses);
		} else {
			listener.onRemoteError(responses);
		}
	}

	/**
	 * A name set on the request wins over the server's "city" field. Today's entry takes its
	 * current temperature from "current", and each day in "forecasts" gets 0 for it.
	 */
	private WeatherInfo parseWeather(JSONObject object) throws Exception {
		WeatherInfo info = new WeatherInfo(request.getCityId(),
				request.getCityName() != null ? request.getCityName() : object.getString("city"),
				System.currentTimeMillis());
		JSONObject current = object.getJSONObject("current");
		info.currentWeather = new DayForecast(current.getInt("type"), (float) current.getDouble("temp"),
				(float) current.getDouble("high"), (float) current.getDouble("low"), current.getString("week"));
		JSONArray days = object.getJSONArray("forecasts");
		for (int i = 0; i < days.length(); i++) {
			JSONObject day = days.getJSONObject(i);
			info.forecasts.add(new DayForecast(day.getInt("type"), 0f, (float) day.getDouble("high"),
					(float) day.getDouble("low"), day.getString("week")));
		}
		return info;
	}
}
