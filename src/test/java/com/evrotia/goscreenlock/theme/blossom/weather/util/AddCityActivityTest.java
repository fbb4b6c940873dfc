/*
 * Robolectric tests that drive the add-city screen through its search box, its two fixed rows, its
 * back key and its current-location row. They check list rows, toasts, dialogs, the city left in
 * WeatherStore, and the broadcast sent once a city is chosen. setUp gives each test a fresh
 * StubServer and activity, and tearDown stops the server. Results that arrive later are awaited
 * with waitFor, which PopularAndBrowseCityTest also imports. row renders a single adapter row to
 * read its title.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddCityActivityTest {
	private StubServer server;
	private AddCityActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		activity = Robolectric.buildActivity(AddCityActivity.class).setup().get();
		// The list is kept in a field because the search helpers, the row reader and every test
		// read it.
		list = activity.findViewById(R.id.add_city_list);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void searchPagesForwardAndBackAndSavesTappedCity() {
		EditText input = activity.findViewById(R.id.add_city_search_input);
		input.setText("a");
		// A full press is sent, down and then up, so the search begins whichever half of the key
		// event the input reacts to.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The first page holds eight results at positions 0 to 7, and the next-page row sits at
		// position 8.
		waitFor(() -> list.getCount() == 9 && row(8).equals(activity.getString(R.string.next_page)));
		// Exactly one dialog has been shown by the time the first page is listed.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("Paris, Ile-de-France, (France)", row(0));
		// Tapping position 8 moves to the second page, where row 0 becomes the previous-page row
		// and row 1 no longer starts with Paris.
		list.performItemClick(null, 8, 8);
		waitFor(() -> row(0).equals(activity.getString(R.string.previous_page)) && !row(1).startsWith("Paris"));
		// Tapping the previous-page row at position 0 returns to the first page, which has no
		// leading navigation row.
		list.performItemClick(null, 0, 0);
		waitFor(() -> row(0).startsWith("Paris"));
		// Position 1 on the first page is Versailles, and tapping it caches the city, sends the
		// LAUNCHER_LOCK broadcast and finishes the activity.
		list.performItemClick(null, 1, 1);
		assertEquals("Versailles", WeatherStore.getCachedCity(activity).getCityName());
		// get(0) reads the first broadcast the application sent during this test.
		assertEquals("com.evrotia.intent.action.LAUNCHER_LOCK",
				shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchFailuresShowTheirMessages() {
		// An empty query shows its toast at once, so no waitFor is needed.
		search("");
		assertEquals(activity.getString(R.string.addcity_search_input_default), ShadowToast.getTextOfLatestToast());
		// A query with no matches shows the empty label rather than rows.
		search("zzz");
		waitFor(() -> activity.findViewById(R.id.add_city_empty_label).getVisibility() == View.VISIBLE);
		// The port is read before the server stops, so the proxy below points at an address where
		// nothing answers any more, and the search fails with the server-error toast.
		int port = server.getPort();
		server.stop();
		// These system properties are JVM-wide and are not reset in tearDown, so they stay in
		// effect for later tests.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		search("paris");
		waitFor(() -> activity.getString(R.string.addcity_search_server_error).equals(ShadowToast.getTextOfLatestToast()));
		// With no active network, the same query shows the no-network toast.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		search("paris");
		waitFor(() -> activity.getString(R.string.addcity_search_no_network).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void fixedRowsOpenPickersAndBackLeavesResults() {
		// Without a search the list shows only the fixed rows: position 0 opens
		// PopularcityActivity and position 1 opens BrowseCityActivity.
		list.performItemClick(null, 0, 0);
		Intent popular = shadowOf(activity).getNextStartedActivity();
		assertEquals(PopularcityActivity.class.getName(), popular.getComponent().getClassName());
		list.performItemClick(null, 1, 1);
		assertEquals(BrowseCityActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The popular picker is built from the recorded intent, and its result is fed back before
		// any city is tapped, so the add-city screen must stay open.
		PopularcityActivity picker = Robolectric.buildActivity(PopularcityActivity.class, popular).setup().get();
		shadowOf(activity).receiveResult(popular, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertFalse(activity.isFinishing());
		search("paris");
		waitFor(() -> row(0).startsWith("Paris"));
		// Back after a search is consumed and restores the two fixed rows, with pop_location
		// first.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(2, list.getCount());
		assertEquals(activity.getString(R.string.pop_location), row(0));
		((ListView) picker.findViewById(R.id.add_city_popular_list)).performItemClick(null, 4, 4);
		// After row 4 is tapped in the picker, the same result path now finishes the add-city
		// screen and sends the broadcast.
		shadowOf(activity).receiveResult(popular, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(activity.isFinishing());
		assertEquals("com.evrotia.intent.action.LAUNCHER_LOCK",
				shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void currentCityRowLocatesAndSavesTheFoundCity() {
		Application application = RuntimeEnvironment.getApplication();
		// The fine-location permission is granted so the row can ask for a fix, and GPS is first
		// disabled to reach the failure dialog.
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		View row = activity.findViewById(R.id.add_city_title_curcity);
		row.performClick();
		// This advances the main looper clock by 60 s, so delayed work posted by the click runs
		// before the dialog is read.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.addcity_gps_result_no), ((TextView) error.findViewById(R.id.dialog_tips)).getText().toString());
		// The failure is reported only through the dialog, and no toast is shown.
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		row.performClick();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(51.5);
		location.setLongitude(-0.1);
		location.setTime(System.currentTimeMillis());
		// A fix at latitude 51.5 and longitude -0.1, stamped with the current time, is fed to the
		// GPS provider after the second click.
		shadowOf(manager).simulateLocation(location);
		// The test waits until a dialog other than the earlier error dialog is the latest one.
		waitFor(() -> ShadowDialog.getLatestDialog() != error);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_tips)).getText().toString().contains("London,England(United Kingdom)"));
		// Confirming the dialog caches the found city, whose id is GB0001.
		dialog.findViewById(R.id.dialog_positive_button).performClick();
		assertEquals("GB0001", WeatherStore.getCachedCity(activity).getCityId());
	}

	/**
	 * search submits through the button, not through the Enter key used in the paging test.
	 */
	private void search(String text) {
		((EditText) activity.findViewById(R.id.add_city_search_input)).setText(text);
		activity.findViewById(R.id.add_city_search_submit).performClick();
	}

	/**
	 * A new row view is requested from the adapter, so a title can be read even when the ListView
	 * has not laid out that position.
	 */
	private String row(int position) {
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(R.id.addcity_list_item_title)).getText().toString();
	}

	/**
	 * The loop runs at most 250 rounds, each idling the main looper and then sleeping 20 ms, which
	 * gives background threads about 5 s. The condition is checked before each round. The final
	 * assertion fails the test if the condition still does not hold, and an interrupt is turned
	 * into an AssertionError.
	 */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
