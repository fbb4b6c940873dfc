package com.evrotia.goscreenlock.theme.blossom.view;

import android.content.Context;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.blossom.weather.convert.TemperatureConverter;

/**
 * The bottom bar: weather from the container's arguments, and missed calls, unread SMS and
 * battery from the host's values in ClockSettings, refreshed on each monitor bundle.
 */
public class BottomInfoView extends LinearLayout implements ViewCallbacks.ArgumentsListener,
		ViewCallbacks.MonitorListener {

	private TextView weatherText;
	private TextView callText;
	private TextView smsText;
	private TextView batteryText;
	private String cityName;

	public BottomInfoView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		weatherText = addItem(context);
		callText = addItem(context);
		smsText = addItem(context);
		batteryText = addItem(context);
		showMonitorValues();
	}

	private TextView addItem(Context context) {
		TextView item = new TextView(context);
		item.setTextColor(Color.WHITE);
		item.setGravity(Gravity.CENTER);
		item.setSingleLine(true);
		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.scaleWidth(26));
		item.setTypeface(DodolContainer.thinTypeface);
		addView(item, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		return item;
	}

	private void showMonitorValues() {
		callText.setText("Calls " + ClockSettings.missedCallCount);
		smsText.setText("SMS " + ClockSettings.unreadSmsCount);
		String battery = ClockSettings.batteryLevel + "%";
		if (ClockSettings.batteryState == BatteryManager.BATTERY_STATUS_CHARGING) {
			battery += " charging";
		}
		batteryText.setText(battery);
	}

	/**
	 * Weather: "curr" comes already in the stored scale, with the degree sign in "unit".
	 */
	@Override
	public void onArguments(Bundle arguments) {
		cityName = arguments.getString("cityname");
		showTemperature(Math.round(arguments.getFloat("curr")) + arguments.getString("unit"));
	}

	@Override
	public void onMonitor(Bundle monitor) {
		showMonitorValues();
	}

	/**
	 * Shows the last temperature again in the scale RootView.isFahrenheit now names.
	 */
	public void refreshTemperature() {
		if (cityName == null) {
			return;
		}
		int temperature = RootView.roundedTemperature;
		if (!RootView.isFahrenheit) {
			temperature = Math.round(TemperatureConverter.convert(temperature, 1));
		}
		showTemperature(temperature + "°");
	}

	private void showTemperature(String temperature) {
		weatherText.setText(temperature + " " + cityName);
	}
}
