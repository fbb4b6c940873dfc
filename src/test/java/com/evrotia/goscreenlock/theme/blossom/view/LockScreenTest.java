/*
 * Builds LockerActivity with host extras, finds the DodolContainer in its decor view and drives it
 * as the host would: touches on the container's first child, menu toggles by clicking its second
 * child, and host updates through new intents and broadcasts. Time moves only through idle, which
 * advances the main looper clock so animations and delayed posts run. Results are read from the
 * views, WeatherStore and ThemeSetProvider values, ClockSettings fields, and the broadcasts,
 * activities and services the application's shadow records. start must run first in each test,
 * since the helpers read controller, locker and container.
 */
package com.evrotia.goscreenlock.theme.blossom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.goscreenlock.theme.blossom.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.blossom.locker.LockerActivity;
import com.evrotia.goscreenlock.theme.blossom.switcher.handler.FlashlightOpenService;
import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;
import com.evrotia.goscreenlock.theme.blossom.weather.model.City;
import com.evrotia.goscreenlock.theme.blossom.weather.util.AddCityActivity;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherDataBean;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherDataFetcher;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherService;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The lock screen's jobs, run through the locker's example as the host runs the theme.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can pause, resume, destroy and send new intents to the same activity.
	 */
	private ActivityController<LockerActivity> controller;
	private LockerActivity locker;
	/**
	 * Null if the decor holds no DodolContainer; the cached-weather test looks it up again after
	 * the theme is rebuilt.
	 */
	private DodolContainer container;

	/**
	 * extras, if given, are the host's values such as istime24, call, sms and batterylevel.
	 */
	private void start(Bundle extras) {
		Intent intent = new Intent(app, LockerActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// setup() takes the activity through create, start and resume, so the screen is laid out
		// before the lookup below.
		controller = Robolectric.buildActivity(LockerActivity.class, intent).setup();
		locker = controller.get();
		container = find(locker.getWindow().getDecorView(), DodolContainer.class);
	}

	private static void idle(long millis) {
		// Moves the main looper's clock forward by millis, running every task that falls due in
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The first match in depth-first order, root first; null if none.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		List<T> found = findAll(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T extends View> List<T> findAll(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/**
	 * Matches by prefix, so "Calls 2" finds a longer label, and the first match in tree order
	 * wins; null if none.
	 */
	private TextView text(String prefix) {
		for (TextView view : findAll(container, TextView.class)) {
			if (view.getText().toString().startsWith(prefix)) {
				return view;
			}
		}
		return null;
	}

	private ImageView image(int resId) {
		for (ImageView view : findAll(container, ImageView.class)) {
			// Views without a drawable are skipped; the match is on the resource the drawable was
			// created from.
			if (view.getDrawable() != null
					&& shadowOf(view.getDrawable()).getCreatedFromResId() == resId) {
				return view;
			}
		}
		return null;
	}

	private ViewGroup mainLayout() {
		return (ViewGroup) container.getChildAt(0);
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x is fixed at 100 and meta state at 0; down time and event time are both now.
		mainLayout().dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	/**
	 * From y 400 the finger moves up half the distance, then the full distance, and ends there: a
	 * distance of 170 goes 400, 315, 230, then endAction at 230. The one-second idle lets the
	 * bounce or unlock run out.
	 */
	private void drag(float distance, int endAction) {
		touch(MotionEvent.ACTION_DOWN, 400);
		touch(MotionEvent.ACTION_MOVE, 400 - distance / 2);
		touch(MotionEvent.ACTION_MOVE, 400 - distance);
		touch(endAction, 400 - distance);
		idle(1000);
	}

	/**
	 * The latest ACTION_UNLOCK broadcast, or null if none was sent.
	 */
	private Intent lastUnlock() {
		Intent unlock = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (CommonUtils.ACTION_UNLOCK.equals(intent.getAction())) {
				unlock = intent;
			}
		}
		return unlock;
	}

	/**
	 * A host update as the screen receives it: a new intent whose type names the value and whose
	 * param carries it.
	 */
	private void monitor(String type, int param) {
		Intent intent = new Intent(app, LockerActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("param", param);
		controller.newIntent(intent);
	}

	private void toggleMenu() {
		// The container's second child toggles the menu; 1.5 s covers the open or close animation.
		container.getChildAt(1).performClick();
		idle(1500);
	}

	@Test
	public void displayShowsBackgroundTimeDateBottomBarHintAndNotice() {
		// Background index "2" is expected to show bg_3; saveSetting stores the choice before the
		// activity starts.
		ThemeSetProvider.sBgIndexs = "2";
		ThemeSetProvider.sColorIndex = "";
		ThemeSetProvider.saveSetting(app);
		// A weather time one minute back; timeIn12HourForm stores none and expects no NoticeView.
		WeatherStore.setLastUpdateTime(app, System.currentTimeMillis() - 60000L);
		Bundle extras = new Bundle();
		extras.putInt("istime24", 1);
		extras.putInt("call", 2);
		extras.putInt("sms", 5);
		extras.putInt("batterylevel", 80);
		// Taken before start so assertShowsTime accepts the minute at start as well as the current
		// one.
		Date before = new Date();
		start(extras);

		assertEquals(R.drawable.bg_3, shadowOf(container.getBackground()).getCreatedFromResId());
		TopView top = find(container, TopView.class);
		assertShowsTime("HH:mm", before, (TextView) top.getChildAt(0));
		Calendar now = Calendar.getInstance();
		String date = ((TextView) top.getChildAt(1)).getText().toString();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes this
		// array; Monday is 2 and picks day_of_week_long_monday.
		assertTrue(date, date.startsWith(app.getString(new int[] { R.string.day_of_week_long_sunday,
				R.string.day_of_week_long_monday, R.string.day_of_week_long_tuesday,
				R.string.day_of_week_long_wednesday, R.string.day_of_week_long_thursday,
				R.string.day_of_week_long_friday, R.string.day_of_week_long_saturday }[now
				.get(Calendar.DAY_OF_WEEK) - 1])));
		// The date ends with the day of the month, e.g. " 7".
		assertTrue(date.endsWith(" " + now.get(Calendar.DATE)));
		assertNotNull(text("Calls 2"));
		assertNotNull(text("SMS 5"));
		// With no battery state given, the level shows without "charging".
		assertNotNull(text("80%"));

		// A tap pulses the hint: in and back out once.
		TextView hint = text("Slide up to unlock");
		touch(MotionEvent.ACTION_DOWN, 400);
		touch(MotionEvent.ACTION_UP, 400);
		idle(400);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(1, hint.getAnimation().getRepeatCount());

		// First entry with a stored weather time: the notice slides in, OK hides it.
		NoticeView notice = find(container, NoticeView.class);
		// 3.5 s lets the notice slide fully in; a top margin of 0 is its shown position.
		idle(3500);
		assertEquals(0, ((ViewGroup.MarginLayoutParams) notice.getLayoutParams()).topMargin);
		find(notice, TextView.class).performClick();
		assertEquals(View.GONE, notice.getVisibility());
		// Dismissing the notice also clears the first-in flag.
		assertFalse(ThemeSetProvider.isFirstIn(app));
	}

	@Test
	public void timeIn12HourForm() {
		Bundle extras = new Bundle();
		extras.putInt("istime24", 0);
		Date before = new Date();
		start(extras);
		TopView top = find(container, TopView.class);
		// "h:mm" has no leading zero for the hour and no AM or PM mark.
		assertShowsTime("h:mm", before, (TextView) top.getChildAt(0));
		assertNull(find(container, NoticeView.class));
	}

	/** The clock shows the time at the start or now, since a minute may turn in between. */
	private static void assertShowsTime(String pattern, Date before, TextView clock) {
		String shown = clock.getText().toString();
		// Both formatters use the default locale and time zone.
		assertTrue(shown, shown.equals(new SimpleDateFormat(pattern).format(before))
				|| shown.equals(new SimpleDateFormat(pattern).format(new Date())));
	}

	@Test
	public void dragPastAFifthUnlocksHome() {
		start(null);
		// Just past a fifth of the container height; with a height of 800 the threshold is 160 and
		// the drag is 170.
		drag(Dimens.containerHeight / 5 + 10, MotionEvent.ACTION_UP);
		assertEquals("home", lastUnlock().getStringExtra(CommonUtils.EXTRA_TYPE));
		// Unlocking hides the container's parent, not only the container.
		assertEquals(View.GONE, ((View) container.getParent()).getVisibility());
	}

	@Test
	public void dragBranches() {
		start(null);
		TopView top = find(container, TopView.class);
		// TopView's top margin before any drag; the later checks compare against it.
		int rest = ((ViewGroup.MarginLayoutParams) top.getLayoutParams()).topMargin;
		// A short drag bounces back and sends nothing.
		drag(Dimens.containerHeight / 10, MotionEvent.ACTION_UP);
		// A tenth of the height stays under the threshold, so after drag's idle TopView is back at
		// rest and no unlock was sent.
		assertNull(lastUnlock());
		assertEquals(rest, ((ViewGroup.MarginLayoutParams) top.getLayoutParams()).topMargin);
		// A downward drag is held at rest.
		touch(MotionEvent.ACTION_DOWN, 400);
		// y grows from 400 to 600, a downward move, which must not push TopView below its rest
		// margin.
		touch(MotionEvent.ACTION_MOVE, 600);
		assertEquals(rest, ((ViewGroup.MarginLayoutParams) top.getLayoutParams()).topMargin);
		touch(MotionEvent.ACTION_UP, 600);
		idle(1000);
		assertNull(lastUnlock());
		// A cancelled gesture past the threshold still unlocks, and the crossing vibrates once.
		drag(Dimens.containerHeight / 5 + 10, MotionEvent.ACTION_CANCEL);
		assertEquals("home", lastUnlock().getStringExtra(CommonUtils.EXTRA_TYPE));
		// The shadow reports the length of the last vibration, which must be 50 ms.
		assertEquals(50, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void menuOpensClosesAndCollapsesOnPauseAndResume() {
		start(null);
		// The menu row is found through its Theme Store label's parent before the menu opens.
		View menuRow = (View) text("Theme Store").getParent();
		toggleMenu();
		assertEquals(View.GONE, mainLayout().getVisibility());
		assertEquals(View.VISIBLE, menuRow.getVisibility());
		assertEquals(View.VISIBLE, find(container, SwitchView.class).getVisibility());
		// The urban theme image's grandparent is the theme row the open menu shows.
		assertEquals(View.VISIBLE, ((View) image(R.drawable.theme_urban).getParent().getParent())
				.getVisibility());
		toggleMenu();
		assertEquals(View.VISIBLE, mainLayout().getVisibility());
		assertEquals(View.GONE, menuRow.getVisibility());

		toggleMenu();
		// Pausing with the menu open must close it; 1.5 s covers the close animation.
		controller.pause();
		idle(1500);
		assertEquals(View.GONE, menuRow.getVisibility());
		assertEquals(View.VISIBLE, mainLayout().getVisibility());
		controller.resume();
		toggleMenu();
		// Opening the menu and then pausing and resuming still leaves it closed.
		controller.pause().resume();
		idle(1500);
		assertEquals(View.GONE, menuRow.getVisibility());
	}

	@Test
	public void settingsPanelStoresLocationAndScale() {
		start(null);
		// Sent straight through the controller; with unit type 0 the temperature shows as given,
		// 212.
		controller.newIntent(weatherMonitor("Paris", 212f));
		assertNotNull(text("212° Paris"));
		toggleMenu();
		text("Settings").performClick();
		assertEquals(View.VISIBLE, find(container, SettingsView.class).getVisibility());

		text("Manually select").performClick();
		idle(100);
		// Manual selection stores location mode -1 and status 0, and opens AddCityActivity.
		assertEquals(-1, WeatherStore.getLocationMode(app));
		assertEquals(0, WeatherStore.getStatus(app));
		assertEquals(new ComponentName(app, AddCityActivity.class),
				shadowOf(locker).getNextStartedActivity().getComponent());

		// A failed refresh leaves the shown temperature as it was.
		app.sendBroadcast(new Intent("com.evrotia.goscreenlock.theme.blossom.weatherdfilter")
				.putExtra("issucced", false));
		idle(100);
		// Switching to Celsius converts the shown value: (212 - 32) × 5 / 9 = 100.
		text("°C").performClick();
		assertEquals(2, WeatherStore.getUnitType(app));
		assertNotNull(text("100° Paris"));
		text("°F").performClick();
		assertEquals(1, WeatherStore.getUnitType(app));
		assertNotNull(text("212° Paris"));

		// The reset image sets unit 0, status 1 and location mode 1, and sends a forced weather
		// refresh.
		image(R.drawable.reset_selected).performClick();
		idle(100);
		assertEquals(0, WeatherStore.getUnitType(app));
		assertEquals(1, WeatherStore.getStatus(app));
		assertEquals(1, WeatherStore.getLocationMode(app));
		Intent reflush = null;
		// The latest reflush broadcast is kept; reflush stays null if none was sent.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.evrotia.goscreenlock.theme.blossom.weatherreflush".equals(intent.getAction())) {
				reflush = intent;
			}
		}
		assertTrue(reflush.getBooleanExtra("weather_isforce_reflush", false));
	}

	@Test
	public void themesOpenStoreApplyOnScreenOnOrOpenStorePage() {
		PackageInfo urban = new PackageInfo();
		urban.packageName = "com.evrotia.goscreenlock.theme.urban";
		// Installing the urban package makes its tile act as installed; village is not installed.
		shadowOf(app.getPackageManager()).installPackage(urban);
		start(null);
		toggleMenu();

		text("Theme Store").performClick();
		idle(100);
		// Theme Store opens the theme manage activity in the locker's package.
		assertEquals(new ComponentName("com.evrotia.goscreenlock",
				"com.evrotia.golocker.diy.themescan.ThemeManageActivity"),
				shadowOf(locker).getNextStartedActivity().getComponent());

		((View) image(R.drawable.theme_urban).getParent()).performClick();
		idle(100);
		// Tapping an installed theme unlocks first; the apply broadcast naming it is sent on the
		// following pause and resume.
		assertNotNull(lastUnlock());
		controller.pause().resume();
		idle(100);
		Intent applied = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.sytadex.go.launcherex_action_send_to_golock".equals(intent.getAction())) {
				applied = intent;
			}
		}
		assertEquals("com.evrotia.goscreenlock.theme.urban", applied.getStringExtra("newtheme"));

		toggleMenu();
		((View) image(R.drawable.theme_village).getParent()).performClick();
		idle(100);
		// The uninstalled village tile opens its store page instead.
		Intent store = shadowOf(locker).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=com.evrotia.goscreenlock.theme.village"));
		// With no store app, the page opens as a web link that any browser takes.
		assertEquals("http", store.getScheme());
		assertNull(store.getPackage());
	}

	/**
	 * The host's weather update: city name and current temperature as a float, delivered by
	 * newIntent.
	 */
	private Intent weatherMonitor(String city, float current) {
		Intent intent = new Intent(app, LockerActivity.class);
		intent.putExtra("type", "weather");
		intent.putExtra("cityname", city);
		intent.putExtra("currtemperature", current);
		return intent;
	}

	@Test
	public void cachedWeatherShowsForTheChosenCityOnceTheLockBroadcastRebuildsTheTheme() {
		WeatherDataBean bean = new WeatherDataBean();
		// Cached weather for city FR0001 at 50; status 0 selects the manual city, but no city is
		// cached yet, so nothing shows at first.
		bean.setmCityId("FR0001");
		bean.setmCityName("Paris");
		bean.setmWeatherCurrT(50f);
		new WeatherDataFetcher(app).saveWeatherData(bean);
		WeatherStore.setStatus(app, 0);
		start(null);
		assertNull(text("50° Paris"));

		WeatherStore.saveCachedCity(app, new City("FR0001", "Paris", "", "", "", "Paris"));
		// The lock broadcast rebuilds the theme's views, so container is looked up again; the old
		// reference would point at the replaced tree.
		app.sendBroadcast(new Intent("com.evrotia.intent.action.LAUNCHER_LOCK"));
		idle(100);
		container = find(locker.getWindow().getDecorView(), DodolContainer.class);
		assertNotNull(text("50° Paris"));
	}

	@Test
	public void hostUpdatesReachClockSettingsAndBottomBar() {
		start(null);
		monitor("call", 3);
		monitor("sms", 4);
		monitor("batterylevel", 55);
		monitor("batterystate", 2);
		monitor("themepreview", 1);
		// Host values land in ClockSettings' static fields.
		assertEquals(3, ClockSettings.missedCallCount);
		assertEquals(4, ClockSettings.unreadSmsCount);
		assertTrue(ClockSettings.isThemePreview);
		assertNotNull(text("Calls 3"));
		assertNotNull(text("SMS 4"));
		// batterystate 2 is shown as "charging" after the level.
		assertNotNull(text("55% charging"));

		// Unit 2 shows Celsius: the broadcast's 50 becomes (50 - 32) × 5 / 9 = 10, so the label
		// reads "10° Oslo".
		WeatherStore.setUnitType(app, 2);
		Intent weather = new Intent("com.evrotia.goscreenlock.theme.blossom.weatherdfilter");
		weather.putExtra("issucced", true);
		weather.putExtra("cityname", "Oslo");
		weather.putExtra("curr", 50f);
		app.sendBroadcast(weather);
		idle(100);
		assertNotNull(text("10° Oslo"));
		assertNotNull(text("Location : Oslo"));
	}

	@Test
	public void dispatchStartsAndStopsServicesWithTheLockScreen() {
		start(null);
		List<ComponentName> started = new ArrayList<ComponentName>();
		Intent intent;
		// Drains the queue of started services; each call removes one entry.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			started.add(intent.getComponent());
		}
		assertTrue(started.contains(new ComponentName(app, FlashlightOpenService.class)));
		assertTrue(started.contains(new ComponentName(app, WeatherService.class)));
		// Tearing the activity down must stop both services and unregister the time tick receiver.
		controller.pause().stop().destroy();
		List<ComponentName> stopped = new ArrayList<ComponentName>();
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			stopped.add(intent.getComponent());
		}
		assertTrue(stopped.contains(new ComponentName(app, FlashlightOpenService.class)));
		assertTrue(stopped.contains(new ComponentName(app, WeatherService.class)));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
	}
}
