/*
 * Keeps one cached weather record up to date in the background and broadcasts each result to other
 * components. Every step goes through a main-thread Handler: 512 asks the loader to locate and
 * refresh, 256 fetches weather for the stored city, 4 delivers a resolved city, 13 delivers fresh
 * weather, and the other listed codes report failures. Fresh weather is copied into the cached
 * bean, saved, broadcast, and the hourly Timer is restarted from that moment. A "weatherreflush"
 * broadcast can request an early refresh, limited by a 15-minute throttle and by a counter of
 * pending requests. onCreate builds the handler and an unscheduled timer, and onStartCommand then
 * creates the loader and the store, loads the cache and starts the timer, so store-dependent
 * messages need a start command first.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.goscreenlock.theme.blossom.weather.common.CityIdResolver;
import com.evrotia.goscreenlock.theme.blossom.weather.model.City;

import java.util.Timer;
import java.util.TimerTask;

public class WeatherService extends Service {

    /**
     * Created on the first non-null start intent and given the handler, so its results come back
     * as the message codes handled in onCreate.
     */
    private WeatherLoader weatherFetcher;

    /**
     * Loads and saves the cached bean; case 13 uses it without a null check.
     */
    private WeatherDataFetcher dataStore = null;

    /**
     * The no-argument constructor binds to the thread that runs onCreate, the service's main
     * thread, so timer ticks and the receiver reach shared state only through it.
     */
    private Handler handler;

    private Timer timer;

    /**
     * A TimerTask can be scheduled only once, which is why case 13 builds a new timer and a new
     * task instead of reusing these.
     */
    private TimerTask timerTask;

    /**
     * Read from WeatherStore at each start and replaced by every code-4 message; code 256 fetches
     * weather for it.
     */
    City currentCity;

    private BroadcastReceiver reflushReceiver;

    /**
     * One hour in milliseconds: both the age at which cached weather counts as stale and the timer
     * period.
     */
    final int UPDATE_INTERVAL = 3600000;

    /**
     * Fifteen minutes; a refresh broadcast within this time of the last recorded update is ignored
     * unless it carries a force flag.
     */
    final int FORCE_REFRESH_INTERVAL = 15*60*1000;

    final int maxRetries = 15;

    /**
     * True when WeatherStore status is 1; it chooses 512 (locate and refresh) over 256 (fetch for
     * the stored city) in the timer tasks and the receiver.
     */
    boolean autoLocate = true;

    boolean firstLoad = true;

    /**
     * Set in onDestroy, so a result that arrives later does not start a new timer.
     */
    boolean destroyed = false;

    /**
     * Counts refreshes requested by the receiver. While it is above zero, further broadcasts are
     * ignored and failures are broadcast. Each message other than 256 and 512 lowers it by one,
     * never below zero.
     */
    private int pendingRequests = 0;

    private WeatherDataBean weatherData;

    /**
     * Set by a refresh broadcast so that the next city message fetches even a fresh cache.
     */
    private boolean forceReflush = false;
    
    @Override
    public void onCreate() {
        registerReflushReceiver();
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The last update time is recorded when the refresh is requested, not when it
                // finishes, and the receiver's 15-minute throttle measures from it.
                if (512 == msg.what) {
                    if (weatherFetcher != null) {
                        weatherFetcher.refresh(maxRetries);
                        WeatherStore.setLastUpdateTime(WeatherService.this, System.currentTimeMillis());
                    }
                } else if (256 == msg.what) {
                    if (weatherFetcher != null && currentCity != null) {
                        weatherFetcher.fetchWeather(currentCity);
                    }
                } else {
                    switch (msg.what) {
                        // Failure codes. They are broadcast only while a receiver request is
                        // pending, so failures of timer-driven refreshes stay silent; the message
                        // text is the code itself, e.g. "7".
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if (pendingRequests > 0) {
                                broadcastResult(false, "" + msg.what, null, 0, 0, 0, 0, null);
                            }
                            break;
                        case 4:
                            // Example of the stale test: with a bean built at T and now at
                            // T+3,700,000, the age exceeds 3,600,000, so weather is fetched; a
                            // different city id or the force flag also triggers a fetch.
                            currentCity = (City) msg.obj;
                            if (currentCity != null && (null == weatherData
                                    || System.currentTimeMillis() - weatherData.getmBuildTime() > UPDATE_INTERVAL
                                    || !currentCity.getCityId().equalsIgnoreCase(weatherData.getmCityId()) 
                                    || forceReflush)) {
                            	// 强制刷新只生效一次，以后还是1个小时刷新一次
                            	forceReflush = false;
                                // Offsets the decrement at the end of this message, so the request
                                // stays pending until its weather (13) or a failure code arrives.
                                if (pendingRequests > 0){
                                    ++pendingRequests;
                                }
                                if (weatherData == null) {
                                    weatherData = new WeatherDataBean();
                                }
                                // Stamps the new city onto the cached bean before the weather
                                // arrives. The old weather's build time does not hold for a new
                                // city, so a failed fetch leaves the next city message to fetch it.
                                if (!currentCity.getCityId().equalsIgnoreCase(weatherData.getmCityId())) {
                                    weatherData.setmBuildTime(0);
                                }
                                weatherData.setmCityId(currentCity.getCityId());
                                weatherData.setmCityName(currentCity.getCityName());
                                weatherFetcher.fetchWeather(currentCity);
                            } else {
                                if (firstLoad && weatherData != null && autoLocate
                                        && System.currentTimeMillis() - weatherData.getmBuildTime() <= UPDATE_INTERVAL) {
                                    firstLoad = false;
                                }
                            }
                            break;
                        case 13:
                            // Weather arrived. The result is copied into the existing cached bean
                            // field by field rather than replacing the object, and location mode
                            // is reset to 0, which stops onStartCommand from requesting an
                            // immediate locate.
                            forceReflush = false;
                            WeatherStore.setLocationMode(WeatherService.this, 0);
                            WeatherDataBean bean = (WeatherDataBean) msg.obj;
                            if (weatherData == null) {
                                weatherData = new WeatherDataBean();
                                weatherData.setmCityId(bean.getmCityId());
                                weatherData.setmCityName(bean.getmCityName());
                            }
                            weatherData.setmCityId(bean.getmCityId());
                            weatherData.setmCityName(bean.getmCityName());
                            weatherData.setmWeatherType(bean.getmWeatherType());
                            weatherData.setmWeatherCurrT(bean.getmWeatherCurrT());
                            weatherData.setmWeatherHighT(bean.getmWeatherHighT());
                            weatherData.setmWeatherLowT(bean.getmWeatherLowT());
                            weatherData.setmBuildTime(bean.getmBuildTime());
                            weatherData.setWeatherThemePreList(bean.getWeatherThemePreList());
                            // Needs dataStore, which exists only after onStartCommand has run.
                            dataStore.saveWeatherData(weatherData);
                            broadcastResult(true, "" + msg.what, weatherData.getmCityName(), weatherData.getmWeatherType(),
                                    weatherData.getmWeatherCurrT(), weatherData.getmWeatherHighT(), weatherData.getmWeatherLowT(), 
                                    weatherData.getWeatherPreByteArray());
                            if(!destroyed) {
	                            //<< 如果在更新的时候，被停止了，则不进行更新
	                            try {
	                            	// The old timer is cancelled so that the next tick counts from
	                            	// this success instead of from the earlier schedule.
	                            	timer.cancel();
	                            	timerTask.cancel();
	                            	timer = null;
	                            	timerTask = null;
	                            	timer = new Timer();
	                            	timerTask = new TimerTask() {
	                            		@Override
	                            		public void run() {
	                            			if (handler != null) {
	                            				if (!autoLocate) {
	                            					handler.sendEmptyMessage(256);
	                            				} else {
	                            					handler.sendEmptyMessage(512);
	                            				}
	                            			}
	                            		}
	                            	};
	                            	// Example: success at time S gives ticks at S+3,600,000 and
	                            	// then every hour after that.
	                            	timer.schedule(timerTask, UPDATE_INTERVAL, UPDATE_INTERVAL);
	                            } catch (Exception e) {
	                            	e.printStackTrace();
	                            }
                            }
	                        break;
                        default:
                            break;
                    }
                    // 每个请求只有一个结果，结果返回意味着请求处理完毕
                    if (pendingRequests > 0) {
                        --pendingRequests;
                    }
                }
            }
        };
        // Left unscheduled here; onStartCommand schedules it with a delay based on the cache age.
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (handler != null) {
                    if (!autoLocate) {
                        handler.sendEmptyMessage(256);
                    } else {
                        handler.sendEmptyMessage(512);
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        try {
            // Set first, so any result handled after this point leaves the cancelled timer alone.
            destroyed = true;
            unregisterReflushReceiver();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
		        timerTask.cancel();
		        timerTask = null;
		    }
		    if (weatherFetcher != null) {
		        weatherFetcher.stop();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all setup and scheduling.
        if (intent != null) {
            if (weatherFetcher == null) {
                // A blank value or "default" in the resource falls back to the language from
                // CityIdResolver.
                String language = getResources().getString(R.string.weather_language);
                if (language == null || language.trim().length() <= 0 || language.equalsIgnoreCase("default")) {
                    language = CityIdResolver.getLanguage(WeatherService.this);
                }
                weatherFetcher = new WeatherLoader(this, handler, language);
            }
            if (dataStore == null) {
                dataStore = new WeatherDataFetcher(this);
            }
            // The cache is reloaded from the store on every start, replacing the in-memory bean.
            weatherData = dataStore.loadWeatherData();
            // 小于1个小时刷新一次
            long delayTime = 0L;
            long updateInterval = UPDATE_INTERVAL;
            if (weatherData != null) {
                // Example: a cache built 20 minutes ago (1,200,000 ms) gives a delay of 2,400,000
                // ms, so the first tick comes when the hour runs out. A cache older than an hour
                // gives a negative value, clamped to 0 for an immediate tick; with no cache the
                // delay stays 0.
                delayTime = updateInterval - (System.currentTimeMillis() - weatherData.getmBuildTime());
                if (delayTime < 0) {
                    delayTime = 0L;
                }
            }
            currentCity = WeatherStore.getCachedCity(this);
            autoLocate = WeatherStore.getStatus(this) == 1;
            if (!autoLocate) {
                // In manual mode, weather is fetched at once when nothing is cached or the stored
                // city differs from the cached one; the first tick then waits a full hour.
                if (weatherData == null || (currentCity != null && !currentCity.getCityId().equalsIgnoreCase(weatherData.getmCityId()))) {
                    if (handler != null) {                        
                        handler.sendEmptyMessage(256);
                    }
                    delayTime = updateInterval;
                } else if (weatherData != null) {
                }
            } else if (autoLocate && weatherData != null && currentCity == null) {
            }
            // A location mode above 0 requests an immediate locate and refresh; case 13 resets the
            // mode to 0 after a successful fetch.
            if (autoLocate && WeatherStore.getLocationMode(this) > 0) { 
                // auto-locate, request city info update
                if (handler != null) {
                    handler.sendEmptyMessage(512);
                }
            } else {
                if (autoLocate && WeatherStore.getLocationMode(this) <= 0 && weatherData != null) {
                }
            }
            try {
            	// On a later start the same task is already scheduled, so Timer throws
            	// IllegalStateException; it is printed and the existing schedule keeps running.
            	timer.schedule(timerTask, delayTime, updateInterval);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The system does not recreate this service after killing it unless start requests are
        // still pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service runs only through start commands.
        return null;
    }

    /**
     * Receivers must read the extras under exactly these key strings, spelling included.
     */
    private void broadcastResult(boolean isSuccessed, String message,
            String cityname, int type, float curr, float high, float low, byte[] preivew) {
        Intent intent = new Intent("com.evrotia.goscreenlock.theme.blossom.weatherdfilter");
        Bundle extras = new Bundle();
        extras.putBoolean("issucced", isSuccessed);
        extras.putString("msg", message);
        extras.putString("cityname", cityname);
        extras.putInt("type", type);
        extras.putFloat("curr", curr);
        extras.putFloat("high", high);
        extras.putFloat("low", low);
        extras.putByteArray("preivew", preivew);
        intent.putExtras(extras);
        sendBroadcast(intent);
    }

    private void registerReflushReceiver() {
        // The receiver object is created once and reused if this method runs again.
        if (null == this.reflushReceiver) {
            this.reflushReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getExtras() != null && "com.evrotia.goscreenlock.theme.blossom.weatherreflush".equals(intent.getAction())) {
                        // 是否需要强制手动刷新
                        forceReflush = intent.getExtras().getBoolean("weather_isforce_reflush", false);
                        // This flag skips both the auto-locate check and the 15-minute throttle.
                        boolean isForceReflushIngenorCacheTimeOut = intent.getExtras().getBoolean("weather_isforce_reflush_ingenor_all_section", false);
                        // Example: auto-locate is on, the last update was 10 minutes ago (600,000
                        // ≤ 900,000 ms) and no flag is set, so nothing is sent.
                        if (isForceReflushIngenorCacheTimeOut || autoLocate) {
                            long lastUpdateTime = WeatherStore.getLastUpdateTime(WeatherService.this);
                            //小于等于15分钟则不更新
                            if ((System.currentTimeMillis() - lastUpdateTime) > FORCE_REFRESH_INTERVAL 
                                    || forceReflush || isForceReflushIngenorCacheTimeOut) {
                                // A broadcast receiver registered without a handler runs on the
                                // main thread, as the handler does, so this counter is read and
                                // changed on one thread.
                                if (handler != null && pendingRequests <= 0) {
                                    ++pendingRequests;
                                    if (handler != null) {
                                        handler.sendEmptyMessage(512);
                                    }
                                }
                            }
                        } else {
                            //如果不是手动刷新则不刷新
                            if (forceReflush && handler != null && pendingRequests <= 0) {
                                ++pendingRequests;
                                if (handler != null) {
                                    handler.sendEmptyMessage(256);
                                }
                            }
                        }
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrotia.goscreenlock.theme.blossom.weatherreflush");
        // Registered for the whole life of the service; onDestroy unregisters it.
        this.registerReceiver(this.reflushReceiver, intentFilter);
    }

    private void unregisterReflushReceiver() {
        // Relies on the registration made in onCreate.
        this.unregisterReceiver(this.reflushReceiver);
    }
}
