/*
 * Runs AddChinaCityActivity under a Chinese locale against StubServer, covering four ways to pick
 * a city: the popular-city grid, a local search by character, a paged server search from the list
 * header, and locating the device. Each path should end with the choice saved and readable through
 * WeatherStore.getCachedCity. waitFor, from AddCityActivityTest, polls until an asynchronous
 * result shows.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import static com.evrotia.goscreenlock.theme.blossom.weather.util.AddCityActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class AddChinaCityActivityTest {
	private StubServer server;
	private AddChinaCityActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		// The activity is built after the server starts, so any request it makes at setup finds
		// the server.
		activity = Robolectric.buildActivity(AddChinaCityActivity.class).setup().get();
		list = activity.findViewById(R.id.add_china_city_list);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void popularCityShowsItsSubCitiesAndATapSavesOne() {
		GridView grid = activity.findViewById(R.id.add_china_city_grid);
		// Twelve popular cities are shown. Tapping 北京 replaces them with its four sub-cities, and
		// tapping 海淀 caches CN0005, sends the lock broadcast first, and finishes the activity.
		assertEquals(12, grid.getCount());
		assertEquals("北京", cell(grid, 0));
		grid.performItemClick(null, 0, 0);
		assertEquals(4, grid.getCount());
		assertEquals("海淀", cell(grid, 1));
		grid.performItemClick(null, 1, 1);
		assertEquals("CN0005", WeatherStore.getCachedCity(activity).getCityId());
		assertEquals("com.evrotia.intent.action.LAUNCHER_LOCK",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void typingSearchesTheBundledCities() {
		((EditText) activity.findViewById(R.id.add_china_city_search_input)).setText("宝");
		// One character is searched without the server and gives three rows shaped "name,
		// province, country". Row 0 is the header the next test clicks.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, list.getCount());
		assertEquals("宝山, 上海, 中国", row(1));
		list.performItemClick(null, 2, 2);
		assertEquals("宝安", WeatherStore.getCachedCity(activity).getCityName());
	}

	@Test
	public void headerRowSearchesTheServerPageByPage() {
		((EditText) activity.findViewById(R.id.add_china_city_search_input)).setText("a");
		// The header view is clicked directly to send "a" to the server. The first page holds 10
		// rows with next-page last. Moving forward shows previous-page at row 1, and going back
		// returns a page whose row 2 is saved as Versailles.
		list.getAdapter().getView(0, null, list).performClick();
		waitFor(() -> list.getCount() == 10 && row(9).equals(activity.getString(R.string.next_page)));
		list.performItemClick(null, 9, 9);
		waitFor(() -> row(1).equals(activity.getString(R.string.previous_page)));
		list.performItemClick(null, 1, 1);
		waitFor(() -> row(1).startsWith("Paris"));
		list.performItemClick(null, 2, 2);
		assertEquals("Versailles", WeatherStore.getCachedCity(activity).getCityName());
	}

	@Test
	public void currentCityRowReportsTimeoutThenLocates() {
		// With permission granted and GPS on, the first click gets no fix. Sixteen seconds of
		// looper time pass the locate wait, so the timeout toast and the target view appear.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		View row = activity.findViewById(R.id.add_china_city_title_curcity);
		row.performClick();
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(activity.getString(R.string.locate_timeout), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.add_china_city_target).getVisibility());
		// The second click, followed by a fix at 31.2, 121.5, opens a confirm dialog. Its positive
		// button caches CN0004.
		row.performClick();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.2);
		location.setLongitude(121.5);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_positive_button).performClick();
		assertEquals("CN0004", WeatherStore.getCachedCity(activity).getCityId());
	}

	private String row(int position) {
		// Each call builds a new row view from the adapter, so the text is read without any list
		// layout; cell does the same for grid cells.
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(R.id.addcity_list_item_title)).getText().toString();
	}

	private static String cell(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.text)).getText().toString();
	}
}
