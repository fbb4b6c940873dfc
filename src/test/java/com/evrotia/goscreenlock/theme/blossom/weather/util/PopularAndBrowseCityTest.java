/*
 * Robolectric tests for the popular-city list, the continent, country, region, letter and city
 * browser, and weather fetches for each popular city. Each test gets its own StubServer through
 * setUp and tearDown. Results that arrive later are awaited with AddCityActivityTest.waitFor, and
 * row reads the title of a single adapter row.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import static com.evrotia.goscreenlock.theme.blossom.weather.util.AddCityActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.blossom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PopularAndBrowseCityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void popularCityTapSavesTheCityAndClosesAndEachCityHasWeather() {
		PopularcityActivity activity = Robolectric.buildActivity(PopularcityActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.add_city_popular_list);
		// The list has one row per entry of the hot_location array.
		assertEquals(activity.getResources().getStringArray(R.array.hot_location).length, list.getCount());
		// Row 2 is London, and tapping it caches the city and finishes the activity.
		list.performItemClick(null, 2, 2);
		assertEquals("London", WeatherStore.getCachedCity(activity).getCityName());
		assertTrue(activity.isFinishing());
		List<Integer> answers = new ArrayList<Integer>();
		// The Handler runs on the main looper and records each message's what value, so waitFor's
		// idling delivers the answers.
		WeatherLoader loader = new WeatherLoader(activity, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		}, null);
		// Each row is tapped in turn so the city is cached, and that cached city is fetched at
		// once. This gives one fetch per popular city.
		for (int i = 0; i < list.getCount(); i++) {
			list.performItemClick(null, i, i);
			loader.fetchWeather(WeatherStore.getCachedCity(activity));
		}
		waitFor(() -> answers.size() == list.getCount());
		// Every fetch must answer with the same what value, 13, once per city.
		assertEquals(Collections.nCopies(list.getCount(), 13), answers);
	}

	@Test
	public void browseStepsDownToLetterFilteredCitiesAndBack() {
		BrowseCityActivity activity = Robolectric.buildActivity(BrowseCityActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.add_city_browse_list);
		GridView letters = activity.findViewById(R.id.browse_city_alphabet_grid);
		// Browsing opens on three continents, with North America at position 2.
		waitFor(() -> list.getCount() == 3 && row(list, 2).equals("North America"));
		list.performItemClick(null, 2, 2);
		// North America lists two countries with the United States first, and the United States
		// lists two regions with California first.
		waitFor(() -> list.getCount() == 2 && row(list, 0).equals("United States"));
		list.performItemClick(null, 0, 0);
		waitFor(() -> list.getCount() == 2 && row(list, 0).equals("California"));
		list.performItemClick(null, 0, 0);
		// Choosing California shows the letter grid and leaves the list empty until a letter is
		// picked.
		waitFor(() -> letters.getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());
		// Grid position 18 filters California to four cities, beginning with San Francisco.
		letters.performItemClick(null, 18, 18);
		waitFor(() -> list.getCount() == 4 && row(list, 0).equals("San Francisco"));
		// Back is consumed, hides the grid and returns to the region list, where New York is at
		// position 1.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, letters.getVisibility());
		assertEquals("New York", row(list, 1));
		list.performItemClick(null, 1, 1);
		// New York lists its single city directly, without the letter grid.
		waitFor(() -> list.getCount() == 1 && row(list, 0).equals("New York") && letters.getVisibility() == View.GONE);
		// Tapping the city caches it, sets a result intent and finishes the activity.
		list.performItemClick(null, 0, 0);
		assertEquals("New York", WeatherStore.getCachedCity(activity).getCityName());
		assertTrue(activity.isFinishing());
		assertNotNull(shadowOf(activity).getResultIntent());
	}

	@Test
	public void backWhileCountriesLoadKeepsTheContinents() throws Exception {
		BrowseCityActivity activity = Robolectric.buildActivity(BrowseCityActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.add_city_browse_list);
		waitFor(() -> list.getCount() == 3);
		// Port 0 lets the system choose a free port. The proxy port points there so the countries
		// request waits at accept until the test answers it, after back has been pressed.
		try (ServerSocket proxy = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
			list.performItemClick(null, 2, 2);
			Socket request = proxy.accept();
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// The reply carries a result of 1 and an empty country list, and it arrives only after
			// back has left the countries step.
			request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n{\"head\":{\"result\":\"1\"},\"countries\":[]}".getBytes());
			request.shutdownOutput();
			CountDownLatch loaded = new CountDownLatch(1);
			// AsyncTask.execute queues on the default serial executor, so the latch opens only
			// after tasks queued earlier there have run, and idling then delivers what they
			// posted.
			AsyncTask.execute(loaded::countDown);
			waitFor(() -> loaded.getCount() == 0);
			ShadowLooper.idleMainLooper();
			request.close();
		}
		// The late answer must not replace the three continents or show a toast.
		assertEquals(3, list.getCount());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void browseFailuresShowTheirToasts() {
		// The port is read before the server stops, so later requests go through a proxy where
		// nothing answers.
		int port = server.getPort();
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		BrowseCityActivity activity = Robolectric.buildActivity(BrowseCityActivity.class).setup().get();
		// The first activity loads on creation and reports the failed request with the
		// server_error_result toast.
		waitFor(() -> activity.getString(R.string.server_error_result).equals(ShadowToast.getTextOfLatestToast()));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The second activity, built with no active network, shows network_excepiton instead. The
		// toast text is looked up through the first activity's resources.
		Robolectric.buildActivity(BrowseCityActivity.class).setup();
		waitFor(() -> activity.getString(R.string.network_excepiton).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String row(ListView list, int position) {
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(R.id.addcity_list_item_title)).getText().toString();
	}
}
