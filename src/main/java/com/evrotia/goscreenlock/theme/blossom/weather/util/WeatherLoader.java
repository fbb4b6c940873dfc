/*
 * Finds the current city through LocationFinder, fetches its weather on a background thread, and
 * reports each outcome to the given Handler as a message code, dropped if the handler is null.
 * refresh starts a location request at mode 0, stage 1. Location errors step through stages 2 and
 * 3 with retry counts 15 and 50, and a failure at stage 3 sends code 5. A located city arrives as
 * code 4 with the City in obj. fetchWeather sends code 13 with a WeatherDataBean on success, or
 * 10, 11 or 12 on errors.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.evrotia.goscreenlock.theme.blossom.weather.fetch.WeatherFetchListener;
import com.evrotia.goscreenlock.theme.blossom.weather.fetch.WeatherFetcher;
import com.evrotia.goscreenlock.theme.blossom.weather.http.HttpResponse2;
import com.evrotia.goscreenlock.theme.blossom.weather.location.LocationCallback;
import com.evrotia.goscreenlock.theme.blossom.weather.location.LocationFinder;
import com.evrotia.goscreenlock.theme.blossom.weather.model.City;
import com.evrotia.goscreenlock.theme.blossom.weather.model.DayForecast;
import com.evrotia.goscreenlock.theme.blossom.weather.model.WeatherInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气加载器
 */

public class WeatherLoader {
	/** 指定语言 */
	private String language = null;
	Context context;
	private LocationFinder locator;
	private Handler handler;
	public WeatherLoader(Context context, Handler handler, String language) {
		super();
		this.context = context;
		this.handler = handler;
		this.language = language;
		locator = new LocationFinder(context, this.language);
	}
	public void refresh(int retryCount) {
		requestWeather(0, 1, retryCount);
	}	
	/**
	 * Each call passes a fresh callback that keeps this request's mode and stage, so retryOnError
	 * can step to the next stage.
	 */
	private void requestWeather(final int mode, final int stage, int retryCount) {
		locator.locate(mode, stage, retryCount,
				new LocationCallback() {
					@Override
					public void onFailed(int errorCode) {
						// Error code 3 is reported as message 2 without a retry. Any other code
						// retries as if the cause were 2.
						if (errorCode == 3) {
							if (handler != null) {
								handler.sendEmptyMessage(2);
							}
						} else {
							retryOnError(mode, stage, 2);
						}
					}
					@Override
					public void onServerError() {
						// Server errors send message 3 and end the attempt without a retry.
						if (handler != null) {
							handler.sendEmptyMessage(3);
						}
					}
					@Override
					public void onStatusChanged(int type) {	
					}
					@Override
					public void onLocated(final City city, Location location) {
						Message msg = Message.obtain();
						msg.obj = city;
						msg.what = 4;
						if (handler != null) {
							handler.sendMessage(msg);
						}
					}
					@Override
					public void onLocateError(int errorCause) {
						retryOnError(mode, stage, errorCause);
					}
					@Override
					public void onLocationChanged(Location location) {
						// Passes location updates back to the locator; no message is sent.
						locator.updateLocation(location);
					}
				});
	}
	// 按阶段重试：第1、2阶段依错误原因选择请求方式后进入下一阶段，第3阶段通知失败
	private void retryOnError(int mode, int stage, int errorCause) {
		// Example: after refresh, a locate error with cause 4 calls requestWeather(1, 2, 15),
		// since the stage, not the mode, becomes the new mode. A later cause 1 keeps mode 1 and
		// moves to stage 3 with 50, and any error there sends 5.
		switch (stage) {
			case 1 : {
				if (errorCause == 6
						|| errorCause == 7) {
					requestWeather(mode, 2, 15);
				} else {
					requestWeather(stage, 2, 15);
				}
				break;
			}
			case 2 : {
				if (errorCause == 2
						|| errorCause == 1) {
					requestWeather(mode, 3, 50);
				} else {
					requestWeather(stage, 3, 50);
				}
				break;
			}
			case 3 : {
				if (handler != null) {
					handler.sendEmptyMessage(5);
				}
				break;
			}
			// Any other stage ends without a message.
			default :
				break;
		}
	}
	/**
	 * Starts a new thread on each call. city must be non-null; its id and name seed the request
	 * with 0 as the time.
	 */
	public void fetchWeather(final City city) {
		new Thread(new Runnable() {	
			@Override
			public void run() {
				WeatherCallback callback = new WeatherCallback(new WeatherInfo(
						city.getCityId(),city.getCityName(),0L));
				callback.start();
			}
		}).start();
	}
	public void stop() {
		if (locator != null) {
			locator.stop();
		}
	}
	private class WeatherCallback implements WeatherFetchListener{
		private WeatherInfo request;
		private final boolean useCache = false;
		public WeatherCallback(WeatherInfo request) {
			super();
			this.request = request;
		}	
		/**
		 * The cache is always off here, since useCache is a constant false. The loader's language,
		 * possibly null, goes to the fetcher.
		 */
		public void start() {
			WeatherFetcher fetcher = new WeatherFetcher(context, request, this);
			fetcher.setUseCache(useCache);
			fetcher.setLanguage(language);
			fetcher.start();
		}
		@Override
		public void onLocalError(List<HttpResponse2> httpResponseList) {
			if (handler != null) {
				handler.sendEmptyMessage(10);
			}
		}
		@Override
		public void onRemoteError(List<HttpResponse2> httpResponseList) {
			if (handler != null) {
				handler.sendEmptyMessage(11);
			}			
		}
		@Override
		public void onSuccess(WeatherInfo weatherInfo, List<HttpResponse2> httpResponseList) {	
			// Builds one bean for the current weather, then one per forecast day with current
			// temperature 0 and the week date, attached as its list. The result goes to the
			// handler as code 13, which hands the bean to the handler's thread.
			float currentTemp = weatherInfo.currentWeather.getCurrentTemp();
			float highTemp = weatherInfo.currentWeather.getHighTemp();
			float lowTemp = weatherInfo.currentWeather.getLowTemp();
			WeatherDataBean dataBean = new WeatherDataBean();
			dataBean.setmCityId(weatherInfo.getCityId());
			dataBean.setmCityName(weatherInfo.getCityName());
			dataBean.setmWeatherType(weatherInfo.currentWeather.getWeatherType());
			dataBean.setmWeatherCurrT(currentTemp);
			dataBean.setmWeatherHighT(highTemp);
			dataBean.setmWeatherLowT(lowTemp);
			dataBean.setmBuildTime(System.currentTimeMillis());
			ArrayList<WeatherDataBean> preListData = new ArrayList<WeatherDataBean>();
			for (int i = 0; i < weatherInfo.forecasts.size(); i++) {
				WeatherDataBean dayData = new WeatherDataBean();
				DayForecast dayForecast = weatherInfo.forecasts.get(i);
				dayData.setmCityId(weatherInfo.getCityId());
				dayData.setmCityName(weatherInfo.getCityName());
				dayData.setmWeatherType(dayForecast.getWeatherType());
				dayData.setmWeatherCurrT(0f);
				dayData.setmWeatherHighT(dayForecast.getHighTemp());
				dayData.setmWeatherLowT(dayForecast.getLowTemp());
				dayData.setWeekDate(dayForecast.getWeekDate());
				// Each bean takes its own build time, so times within one result can differ
				// slightly.
				dayData.setmBuildTime(System.currentTimeMillis());
				preListData.add(dayData);
			}
			dataBean.setWeatherThemePreList(preListData);
			Message msg = Message.obtain();
			msg.obj = dataBean;
			msg.what = 13;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		@Override
		public void onCityError(List<HttpResponse2> httpResponseList) {
			if (handler != null) {
				handler.sendEmptyMessage(12);
			}
		}
	}
}
