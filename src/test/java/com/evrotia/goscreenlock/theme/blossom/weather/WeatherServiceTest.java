/*
 * Exercises WeatherService under Robolectric against a StubServer, with GPS disabled and network
 * location enabled so that feedLocation supplies the fixes. Tests prepare stored state through
 * WeatherStore and WeatherDataFetcher, start the service, and send refresh broadcasts. They then
 * look for the service's result among the application's sent broadcasts. Success is read from
 * extras such as issucced, cityname and the temperatures. Failures carry issucced false and a
 * numeric code string in msg. The service works on its own timers and threads, so every wait pairs
 * looper idling with real sleeps.
 */
package com.evrotia.goscreenlock.theme.blossom.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evrotia.goscreenlock.theme.blossom.weather.model.City;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherDataBean;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherDataFetcher;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherService;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.net.ServerSocket;
import java.time.Duration;

import stubserver.StubServer;

/**
 * WeatherService's jobs as RootView starts and refreshes it, against the stubs/ weather server, with the
 * device's location fed through Robolectric's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
	/**
	 * Action of the service's result broadcast; findResult matches sent intents on it.
	 */
	private static final String RESULT = "com.evrotia.goscreenlock.theme.blossom.weatherdfilter";

	private final Application context = org.robolectric.RuntimeEnvironment.getApplication();
	private StubServer server;
	private ShadowLocationManager locations;
	private ServiceController<WeatherService> service;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		// Only the network provider is enabled, matching the provider feedLocation builds its
		// fixes with.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void tearDown() {
		// service stays null when a test never reached startService.
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	@Test
	public void automaticLocationBroadcastsTheWeatherWhereTheDeviceIs() throws Exception {
		// Mode 1 makes the service locate the device. After the fetch, the test expects the mode
		// stored back as 0 and Paris's id in the saved weather.
		WeatherStore.setLocationMode(context, 1);
		startService();
		feedLocation(48.86, 2.34);
		Intent result = awaitResult();
		assertTrue(result.getBooleanExtra("issucced", false));
		assertEquals("Paris", result.getStringExtra("cityname"));
		assertEquals(2, result.getIntExtra("type", 0));
		assertEquals(50f, result.getFloatExtra("curr", 0), 0f);
		assertEquals(55f, result.getFloatExtra("high", 0), 0f);
		assertEquals(44f, result.getFloatExtra("low", 0), 0f);
		// The forecast arrives as bytes in the "preivew" extra. A fresh WeatherDataBean decodes
		// them into three days.
		WeatherDataBean forecast = new WeatherDataBean();
		forecast.setWeatherPreByteArray(result.getByteArrayExtra("preivew"));
		assertEquals(3, forecast.getWeatherThemePreList().size());
		assertEquals(57f, forecast.getWeatherThemePreList().get(2).getmWeatherHighT(), 0f);
		assertEquals(0, WeatherStore.getLocationMode(context));
		assertEquals("FR0001", new WeatherDataFetcher(context).loadWeatherData().getmCityId());
	}

	@Test
	public void chosenCityIsFetchedWithoutLocating() throws Exception {
		chooseCity("JP0001", "Tokyo");
		startService();
		Intent result = awaitResult();
		assertEquals("Tokyo", result.getStringExtra("cityname"));
		assertEquals(53f, result.getFloatExtra("curr", 0), 0f);
		// With a chosen city, the service fetches directly and never registers a location
		// listener.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void refreshIsThrottledUnlessForcedAndRunsOneAtATime() throws Exception {
		saveFreshWeather("FR0001", "Paris");
		// Fresh saved weather plus a last update of now means a non-forced refresh starts nothing,
		// so no listener is added.
		WeatherStore.setLastUpdateTime(context, System.currentTimeMillis());
		startService();
		refresh(false);
		idle();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());

		// A last update of 0 lets a non-forced refresh proceed. Two back-to-back refreshes still
		// leave one listener, so a second request does not start while one is running.
		WeatherStore.setLastUpdateTime(context, 0);
		refresh(false);
		refresh(false);
		idle();
		assertEquals(1, locations.getLocationUpdateListeners().size());
		// The cached city, still fresh, is not fetched again, and the request ends there.
		feedLocation(48.86, 2.34);
		assertNull(findResult());
		// A forced refresh skips both checks, and the new fix yields London.
		refresh(true);
		idle();
		feedLocation(51.5, -0.1);
		assertEquals("London", awaitResult().getStringExtra("cityname"));
	}

	@Test
	public void cachedWeatherOutlivesTheService() throws Exception {
		chooseCity("US0008", "New York");
		startService();
		// The first result is awaited so the data is saved before the service is destroyed.
		awaitResult();
		service.destroy();

		service = Robolectric.buildService(WeatherService.class, new Intent()).create().startCommand(0, 1);
		WeatherDataBean cached = new WeatherDataFetcher(context).loadWeatherData();
		assertEquals("US0008", cached.getmCityId());
		assertEquals(36f, cached.getmWeatherCurrT(), 0f);
		assertEquals(3, cached.getWeatherThemePreList().size());
		// Drops the first instance's broadcast, so findResult sees only what the new instance
		// sends.
		shadowOf(context).clearBroadcastIntents();
		idle();
		assertNull("a fresh cache is not fetched again", findResult());
	}

	@Test
	public void withoutNetworkARefreshFailsWithCode5() throws Exception {
		saveFreshWeather("FR0001", "Paris");
		startService();
		// With no active network, a forced refresh fails with "5".
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertFailure("5");
	}

	@Test
	public void withoutAFixARefreshTimesOutWithCode2() throws Exception {
		saveFreshWeather("FR0001", "Paris");
		startService();
		refresh(true);
		idle();
		// No fix is fed. Fifteen seconds of looper time pass the locate wait, and the failure code
		// is "2".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		Intent result = awaitResult();
		assertEquals(false, result.getBooleanExtra("issucced", true));
		assertEquals("2", result.getStringExtra("msg"));
	}

	@Test
	public void unreachableServerFailsTheRefreshWithCode3() throws Exception {
		saveFreshWeather("FR0001", "Paris");
		startService();
		// Binding and closing a socket yields a port with nothing listening. Pointing
		// http.proxyPort at it makes the fetch after the fix fail with "3".
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		refresh(true);
		idle();
		feedLocation(48.86, 2.34);
		Intent result = awaitResult();
		assertEquals(false, result.getBooleanExtra("issucced", true));
		assertEquals("3", result.getStringExtra("msg"));
	}

	@Test
	public void unknownChosenCityFailsTheRefreshWithCode12() throws Exception {
		// An id the stub server does not know, already saved as fresh weather, so only a forced
		// refresh fetches it, and that fails with "12".
		chooseCity("XX0000", "Nowhere");
		saveFreshWeather("XX0000", "Nowhere");
		startService();
		refresh(true);
		Intent result = awaitResult();
		assertEquals(false, result.getBooleanExtra("issucced", true));
		assertEquals("12", result.getStringExtra("msg"));
	}

	private void assertFailure(String code) throws Exception {
		refresh(true);
		Intent result = awaitResult();
		assertEquals(false, result.getBooleanExtra("issucced", true));
		assertEquals(code, result.getStringExtra("msg"));
	}

	/** The refresh request as RootView.reflushWeatherInfo sends it. */
	private void refresh(boolean force) {
		// Force decides whether the freshness and last-update checks are skipped; the second extra
		// is always false in these tests.
		context.sendBroadcast(new Intent("com.evrotia.goscreenlock.theme.blossom.weatherreflush")
				.putExtra("weather_isforce_reflush", force)
				.putExtra("weather_isforce_reflush_ingenor_all_section", false));
	}

	private void chooseCity(String cityId, String name) {
		// Status 0 with a cached City selects chosen-city mode. The name fills the second and last
		// City fields and the others stay empty.
		WeatherStore.setStatus(context, 0);
		WeatherStore.saveCachedCity(context, new City(cityId, name, "", "", "", name));
	}

	private void saveFreshWeather(String cityId, String name) {
		WeatherDataBean bean = new WeatherDataBean();
		bean.setmCityId(cityId);
		bean.setmCityName(name);
		// A current build time makes the bean count as fresh, so restarts and non-forced refreshes
		// skip fetching it.
		bean.setmBuildTime(System.currentTimeMillis());
		new WeatherDataFetcher(context).saveWeatherData(bean);
	}

	private void startService() throws Exception {
		service = Robolectric.buildService(WeatherService.class, new Intent()).create().startCommand(0, 1);
		idle();
	}

	/** Runs the main looper while the service's timer and request threads post to it. */
	private void idle() throws Exception {
		// Five rounds of looper idling with 40 ms sleeps give the service's threads about 200 ms
		// to post back.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
	}

	private void feedLocation(double latitude, double longitude) throws Exception {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		locations.simulateLocation(location);
		idle();
	}

	private Intent awaitResult() throws Exception {
		// Polls up to 250 times at 20 ms, about 5 s, then fails the test.
		for (int i = 0; i < 250; i++) {
			Intent result = findResult();
			if (result != null) {
				return result;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		throw new AssertionError("no weather broadcast");
	}

	private Intent findResult() {
		// Returns the earliest matching broadcast. The log accumulates within a test unless it is
		// cleared.
		for (Intent intent : shadowOf(context).getBroadcastIntents()) {
			if (RESULT.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}
}
