package com.evrotia.goscreenlock.theme.blossom.weather.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.goscreenlock.theme.blossom.weather.common.CityIdResolver;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpClient2;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpClientProvider;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpRequest;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpResponse2;
import com.evrotia.goscreenlock.theme.blossom.weather.location.celllocation.MapbarLocator;
import com.evrotia.goscreenlock.theme.blossom.weather.model.City;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * Finds the device's city: runs a MapbarLocator for a fix, then asks the weather server which
 * city lies there. Every event reaches the callback on the main thread; a request replaced by
 * a new locate() or ended by stop() reports nothing more.
 */
public class LocationFinder {
	private final Context context;
	private final String language;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationProvider provider;
	private LocationCallback callback;
	private Runnable timeout;

	public LocationFinder(Context context, String language) {
		this.context = context;
		this.language = language;
	}

	/**
	 * Starts one attempt; without a fix within timeoutSeconds the callback gets onFailed(3).
	 * The stage is the caller's count of attempts.
	 */
	public void locate(int mode, int stage, int timeoutSeconds, final LocationCallback cb) {
		stop();
		callback = cb;
		provider = new MapbarLocator(context, this);
		timeout = new Runnable() {
			@Override
			public void run() {
				if (callback == cb) {
					stop();
					cb.onFailed(3);
				}
			}
		};
		handler.postDelayed(timeout, timeoutSeconds * 1000L);
		provider.locate(mode, new Attempt(cb));
	}

	/** Called by the provider once it has a result: the timeout no longer applies. */
	public void onLocateFinished() {
		handler.removeCallbacks(timeout);
	}

	/** Looks the city of this location up on the weather server, off the main thread. */
	public void updateLocation(final Location location) {
		final LocationCallback cb = callback;
		if (cb == null || location == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final City city = findCity(location);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != cb) {
							return;
						}
						callback = null;
						if (city != null) {
							cb.onLocated(city, location);
						} else if (!CityIdResolver.isNetworkAvailable(context)) {
							cb.onLocateError(7);
						} else {
							cb.onServerError();
						}
					}
				});
			}
		}).start();
	}

	public void stop() {
		handler.removeCallbacks(timeout);
		if (provider != null) {
			provider.cancel();
			provider = null;
		}
		callback = null;
	}

	/** Hands the provider's events on to the caller; an error ends the attempt, timeout and all. */
	private class Attempt implements LocationCallback {
		private final LocationCallback cb;

		Attempt(LocationCallback cb) {
			this.cb = cb;
		}

		@Override
		public void onFailed(int errorCode) {
			cb.onFailed(errorCode);
		}

		@Override
		public void onServerError() {
			cb.onServerError();
		}

		@Override
		public void onStatusChanged(int status) {
			cb.onStatusChanged(status);
		}

		@Override
		public void onLocated(City city, Location location) {
			cb.onLocated(city, location);
		}

		@Override
		public void onLocateError(int errorCause) {
			stop();
			cb.onLocateError(errorCause);
		}

		@Override
		public void onLocationChanged(Location location) {
			cb.onLocationChanged(location);
		}
	}

	/** The city the server names for the location, or null when it can't be had. */
	private City findCity(Location location) {
		HttpClient2 client = HttpClientProvider.getClient();
		HttpResponse2 response = new HttpResponse2();
		if (!client.checkNetwork(response, context)) {
			return null;
		}
		try {
			HttpRequest request = new HttpRequest("http://api.example/goweatherex/city/location");
			request.addParam("lat", String.valueOf(location.getLatitude()));
			request.addParam("lng", String.valueOf(location.getLongitude()));
			request.setCommonParams(context, language);
			InputStream in = client.openStream(request.getUrl(), request, response);
			if (in == null) {
				return null;
			}
			JSONObject object = new JSONObject(CityIdResolver.readString(in));
			in.close();
			if (!"1".equals(object.getJSONObject("head").getString("result"))) {
				return null;
			}
			JSONObject jObject = object.getJSONObject("city");
			String name = jObject.getString("city");
			return new City(jObject.getString("cityId"), name, jObject.getString("state"),
					jObject.getString("country"), jObject.getString("timeZone"), name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			client.release();
		}
	}
}
