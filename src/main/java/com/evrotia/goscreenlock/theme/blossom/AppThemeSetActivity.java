/*
 * Reads the stored unit and city mode in onCreate, and then onResume checks the city mode against
 * the cached city before setCityAuto paints both city rows. setCityAuto also writes the mode back
 * to WeatherStore. Clicks go through onClick: the unit rows set unitType and store it, default
 * resets to unit 0 and automatic city, the manual city row opens a city picker, and apply returns
 * a result and sends a lock broadcast. onPause and onDestroy both call finish, so leaving the
 * screen in any way ends it.
 */
package com.evrotia.goscreenlock.theme.blossom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;
import com.evrotia.goscreenlock.theme.blossom.weather.util.AddChinaCityActivity;
import com.evrotia.goscreenlock.theme.blossom.weather.util.AddCityActivity;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherStore;

import java.util.Locale;

/**
 * Settings screen for the temperature unit (1 Fahrenheit, 2 Celsius, or 0 meaning follow the
 * locale) and for automatic or manual weather city, both kept in WeatherStore.
 */
public class AppThemeSetActivity extends Activity implements View.OnClickListener {
	private RelativeLayout themeFChangeLayout = null;
	private RelativeLayout themeCChangeLayout = null;

	private RadioButton themeFRadio = null;
	private RadioButton themeCRadio = null;

	private Button applyButton = null;
	private Button defaultButton = null;

	/**
	 * Copy of the stored unit value; applyUnitSelection writes it back to WeatherStore after every
	 * change.
	 */
	private int unitType;

	/**
	 * True means the city is chosen automatically; setCityAuto stores this as status 1, and manual
	 * as 0.
	 */
	boolean cityAuto = true;

	RelativeLayout cityAutoLayout;
	RelativeLayout citySettingLayout;

	RadioButton cityAutoRadio;
	RadioButton citySettingRadio;

	TextView cityText = null;
	/**
	 * Filled from the cached city in onResume; when null, the city label is shown without a name.
	 */
	String cityName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_set);

		cityText = (TextView) findViewById(R.id.weather_city_mansel);
		themeFChangeLayout = (RelativeLayout) findViewById(R.id.theme_f_change);
		themeCChangeLayout = (RelativeLayout) findViewById(R.id.theme_c_change);
		themeFRadio = (RadioButton) findViewById(R.id.radio0);
		themeCRadio = (RadioButton) findViewById(R.id.radio1);
		applyButton = (Button) findViewById(R.id.theme_apply);
		defaultButton = (Button) findViewById(R.id.theme_default);

		themeFChangeLayout.setOnClickListener(this);
		themeCChangeLayout.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		defaultButton.setOnClickListener(this);

		// Only 1 or 2 set the radios directly; any other stored value goes through
		// applyUnitSelection, which picks by locale and stores it back.
		unitType = WeatherStore.getUnitType(this);
		if (unitType == 1) {
			themeCRadio.setChecked(false);
			themeFRadio.setChecked(true);
		} else if (unitType == 2) {
			themeFRadio.setChecked(false);
			themeCRadio.setChecked(true);
		} else {
			applyUnitSelection();
		}

		// city
		cityAutoLayout = (RelativeLayout) findViewById(R.id.theme_city_auto);
		citySettingLayout = (RelativeLayout) findViewById(R.id.theme_city_setting);

		cityAutoRadio = (RadioButton) findViewById(R.id.city_auto);
		citySettingRadio = (RadioButton) findViewById(R.id.city_setting);

		themeFChangeLayout.setOnClickListener(this);
		themeCChangeLayout.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		defaultButton.setOnClickListener(this);

		cityAutoLayout.setOnClickListener(this);
		citySettingLayout.setOnClickListener(this);

		// Only the flag is read here; the radios and text colours are set later, when onResume
		// calls setCityAuto.
		cityAuto = WeatherStore.getStatus(this) == 1;

	}

	private void setCityAuto(boolean auto) {
		cityAuto = auto;

		cityAutoRadio.setChecked(cityAuto);
		citySettingRadio.setChecked(!cityAuto);

		// The row that is not in use gets grey text, rgb(160,160,160), and the row in use gets
		// black text.
		int childCount = citySettingLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (citySettingLayout.getChildAt(i) instanceof TextView) {
				TextView tv = (TextView) (citySettingLayout.getChildAt(i));
				tv.setTextColor(cityAuto ? Color.rgb(160, 160, 160) : Color.BLACK);
			}
		}

		childCount = cityAutoLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (cityAutoLayout.getChildAt(i) instanceof TextView) {
				TextView tv = (TextView) (cityAutoLayout.getChildAt(i));
				tv.setTextColor(cityAuto ? Color.BLACK : Color.rgb(160, 160, 160));
			}
		}

		// The status is written on every call, so a fallback to automatic made in onResume is also
		// saved.
		WeatherStore.setStatus(this, cityAuto ? 1 : 0);

		if (cityText != null) {
			if (cityName != null) {
				cityText.setText(getResources().getString(R.string.weather_city_setting) + " : " + cityName);
			} else {
				cityText.setText(getResources().getString(R.string.weather_city_setting));
			}
		}

	}

	/**
	 * Any unit other than 1 or 2 checks F for an English locale and C otherwise. unitType itself
	 * is stored unchanged, so 0 stays 0.
	 */
	private void applyUnitSelection() {
		if (unitType == 1) {
			themeCRadio.setChecked(false);
			themeFRadio.setChecked(true);
		} else if (unitType == 2) {
			themeFRadio.setChecked(false);
			themeCRadio.setChecked(true);
		} else {
			String language = Locale.getDefault().getLanguage();
			// Compares only the language part of the locale, so en_US and en_GB both give F, while
			// de_DE gives C.
			if (language.equalsIgnoreCase("en")) {
				themeCRadio.setChecked(false);
				themeFRadio.setChecked(true);
			} else {
				themeFRadio.setChecked(false);
				themeCRadio.setChecked(true);
			}
		}

		WeatherStore.setUnitType(this, unitType);

	}

	@Override
	protected void onResume() {

		// Manual mode holds only while a cached city with a non-null name exists; otherwise it
		// falls back to automatic. In automatic mode, a cached city's name is still shown when
		// there is one.
		if (!cityAuto) {
			if (WeatherStore.getCachedCity(this) == null) {
				cityAuto = true;
				cityName = null;

			} else {
				cityName = WeatherStore.getCachedCity(this).getCityName();
				if (cityName == null) {
					cityAuto = true;
				}
			}
		} else {

			if (WeatherStore.getCachedCity(this) != null) {

				cityName = WeatherStore.getCachedCity(this).getCityName();
			}

		}

		setCityAuto(cityAuto);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Starting the city picker pauses this screen, so this call closes it as well.
		finish();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.theme_f_change) {
			unitType = 1;
			applyUnitSelection();
		} else if (id == R.id.theme_c_change) {
			unitType = 2;
			applyUnitSelection();
		} else if (id == R.id.theme_apply) {
			Intent intent = new Intent();
			intent.putExtra("THEME_CHANGED", true);
			intent.putExtra("THEME_APPLY", true);

			// Result code 2000 carries both extras set to true, which tells the caller that the
			// theme was applied.
			setResult(2000, intent);

			sendLockBroadcast();
			finish();
		} else if (id == R.id.theme_default) {
			unitType = 0;
			applyUnitSelection();

			// Location mode 1 is written only when switching away from manual mode, not when
			// automatic mode is already set.
			if (!cityAuto) {
				WeatherStore.setLocationMode(this, 1);
			}
			setCityAuto(true);

		} else if (id == R.id.theme_city_auto) {
			if (!cityAuto) {
				WeatherStore.setLocationMode(this, 1);
			}
			setCityAuto(true);

		} else if (id == R.id.theme_city_setting) {
			// The manual status is stored before the picker opens; if no named city is cached
			// afterwards, the next onResume switches back to automatic.
			setCityAuto(false);

			// A non-Chinese locale opens AddCityActivity, and a Chinese locale opens
			// AddChinaCityActivity.
			if (!CommonUtils.isChineseLocale(this)) {
				startActivity(new Intent(this, AddCityActivity.class));

			} else {
				startActivity(new Intent(this, AddChinaCityActivity.class));
			}
		}

	}

	private void sendLockBroadcast() {
		Intent i = new Intent("com.evrotia.intent.action.LAUNCHER_LOCK");
		sendBroadcast(i);
	}

}
