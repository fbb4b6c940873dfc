/*
 * Drives AppThemeSetActivity's unit, city and apply rows under Robolectric and checks what they
 * store through WeatherStore and what they send. The first test seeds a cached city and status 0
 * before launch, then clicks each row and reads back unit type, status, the started activity, the
 * result and the broadcast. The second runs under the zh qualifier, where Celsius starts checked
 * and the city row opens the China picker.
 */
package com.evrotia.goscreenlock.theme.blossom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.blossom.weather.model.City;
import com.evrotia.goscreenlock.theme.blossom.weather.util.AddChinaCityActivity;
import com.evrotia.goscreenlock.theme.blossom.weather.util.AddCityActivity;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppThemeSetActivityTest {

	@Test
	public void rowsStoreTheChoicesAndApplyReturnsTheResult() {
		Application application = RuntimeEnvironment.getApplication();
		// Stored before the activity is built, so its city row reads Paris on creation.
		WeatherStore.saveCachedCity(application, new City("FR0001", "Paris", "Ile-de-France", "France", "+1", "Paris"));
		// Status 0 shows as the manual city row being checked; the default button later sets it to
		// 1 with the auto row checked.
		WeatherStore.setStatus(application, 0);
		AppThemeSetActivity activity = Robolectric.buildActivity(AppThemeSetActivity.class).setup().get();
		RadioButton fahrenheit = activity.findViewById(R.id.radio0);
		RadioButton celsius = activity.findViewById(R.id.radio1);
		// No unit is stored, and in the default locale Fahrenheit starts checked.
		assertTrue(fahrenheit.isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.city_setting)).isChecked());
		assertEquals(activity.getString(R.string.weather_city_setting) + " : Paris",
				((TextView) activity.findViewById(R.id.weather_city_mansel)).getText().toString());

		activity.findViewById(R.id.theme_c_change).performClick();
		assertTrue(celsius.isChecked());
		assertFalse(fahrenheit.isChecked());
		// Clicking the Celsius row stores 2, the Fahrenheit row 1, and the default button 0.
		assertEquals(2, WeatherStore.getUnitType(activity));
		activity.findViewById(R.id.theme_f_change).performClick();
		assertEquals(1, WeatherStore.getUnitType(activity));

		activity.findViewById(R.id.theme_default).performClick();
		assertEquals(0, WeatherStore.getUnitType(activity));
		assertTrue(fahrenheit.isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.city_auto)).isChecked());
		assertEquals(1, WeatherStore.getStatus(activity));
		// After the default button the manual city text is drawn in gray.
		assertEquals(Color.rgb(160, 160, 160),
				((TextView) activity.findViewById(R.id.weather_city_mansel)).getCurrentTextColor());

		activity.findViewById(R.id.theme_city_setting).performClick();
		// Choosing the city row sets status back to 0 and opens AddCityActivity.
		assertEquals(0, WeatherStore.getStatus(activity));
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(AddCityActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.theme_apply).performClick();
		// Apply must set result code 2000 with both theme flags in the result intent.
		assertEquals(2000, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		assertTrue(result.getBooleanExtra("THEME_CHANGED", false) && result.getBooleanExtra("THEME_APPLY", false));
		// The lock broadcast must be the first broadcast the application sent during the test.
		assertEquals("com.evrotia.intent.action.LAUNCHER_LOCK",
				shadowOf(application).getBroadcastIntents().get(0).getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseLocaleChecksCelsiusAndOpensTheChinaPicker() {
		AppThemeSetActivity activity = Robolectric.buildActivity(AppThemeSetActivity.class).setup().get();
		// The zh qualifier alone makes Celsius the starting unit here.
		assertTrue(((RadioButton) activity.findViewById(R.id.radio1)).isChecked());
		activity.findViewById(R.id.theme_city_setting).performClick();
		assertEquals(AddChinaCityActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
