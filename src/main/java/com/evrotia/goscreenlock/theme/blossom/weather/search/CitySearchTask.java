/*
 * Runs one city search or next-page load on a new thread. It checks the network, builds or reuses
 * a url, reads the answer through a fresh HttpClient2 and parses it into a CityPage linked to the
 * page it follows. The outcome reaches onNetworkError, onServerError, onEmptyResult or
 * onPageLoaded on the worker thread. cancel() only sets a flag that is checked before each
 * callback, so a running request still completes.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.search;

import android.content.Context;

import com.evrotia.goscreenlock.theme.blossom.weather.common.CityIdResolver;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpClient2;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpClientProvider;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpRequest;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpResponse2;
import com.evrotia.goscreenlock.theme.blossom.weather.model.City;
import com.evrotia.goscreenlock.theme.blossom.weather.model.CityPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Searches the weather server for cities on a thread of its own. Type 1 runs a new search for a
 * keyword; type 2 loads the page after the given one, from the url that page carries. The outcome
 * goes to the callback unless the task was cancelled first.
 */
public class CitySearchTask implements Runnable {
	private final Context context;
	private final int type;
	private final SearchCallback callback;
	private String keyword;
	private String language;
	private CityPage page;
	/**
	 * Written by parsePage on the worker thread and handed to onPageLoaded; it stays 0 when the
	 * server's result is not "1".
	 */
	private int total;
	private volatile boolean cancelled = false;

	public CitySearchTask(Context context, int type, SearchCallback callback, String keyword,
			String language) {
		// Only the application context is kept, so the worker thread never holds the caller's own
		// context.
		this.context = context.getApplicationContext();
		this.type = type;
		this.callback = callback;
		this.keyword = keyword;
		this.language = language;
	}

	public CitySearchTask(Context context, int type, SearchCallback callback, CityPage page) {
		this.context = context.getApplicationContext();
		this.type = type;
		this.callback = callback;
		this.page = page;
	}

	public void execute() {
		new Thread(this, "CitySearchTask").start();
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		HttpResponse2 response = new HttpResponse2();
		HttpClient2 client = HttpClientProvider.getClient();
		CityPage result = null;
		try {
			if (!client.checkNetwork(response, context)) {
				if (!cancelled) {
					callback.onNetworkError();
				}
				return;
			}
			String url;
			// Type 2 uses the page's nextUrl unchanged. Any other type builds a search url, with
			// the keyword URL-encoded, so "new york" is sent as keyword=new+york.
			if (type == 2) {
				url = page.getNextUrl();
			} else {
				HttpRequest request = new HttpRequest("http://api.example/goweatherex/city/search");
				request.addParam("keyword", keyword);
				request.setCommonParams(context, language);
				url = request.getUrl();
			}
			InputStream in = client.openStream(url, null, response);
			if (in != null) {
				try {
					// Only type 2 links the new page back to the page it follows, so the first
					// page of a search reports isFirstPage().
					result = parsePage(CityIdResolver.readString(in), type == 2 ? page : null);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			client.release();
		}
		if (cancelled) {
			return;
		}
		// I/O and JSON failures leave result null, which gives onServerError. A result other than
		// "1" yields an empty page, which gives onEmptyResult.
		if (result == null) {
			callback.onServerError();
		} else if (result.getCities().isEmpty()) {
			callback.onEmptyResult();
		} else {
			callback.onPageLoaded(result, total);
		}
	}

	/**
	 * optString turns a missing nextUrl into "", so hasNextPage() is false. Each display text
	 * reads as "Lyon, Rhone, (France)". A missing total or city key throws, which run() reports as
	 * onServerError.
	 */
	private CityPage parsePage(String text, CityPage previousPage) throws JSONException {
		JSONObject object = new JSONObject(text);
		// Result "0" is a search that found nothing: an empty page.
		CityPage page = new CityPage(object.optString("nextUrl"), previousPage);
		if (!"1".equals(object.getJSONObject("head").getString("result"))) {
			return page;
		}
		total = object.getInt("total");
		JSONArray array = object.getJSONArray("cities");
		for (int i = 0; i < array.length(); i++) {
			JSONObject city = array.getJSONObject(i);
			page.getCities().add(new City(city.getString("cityId"), city.getString("city"),
					city.getString("state"), city.getString("country"), city.getString("timeZone"),
					city.getString("city") + ", " + city.getString("state") + ", ("
							+ city.getString("country") + ")"));
		}
		return page;
	}
}
