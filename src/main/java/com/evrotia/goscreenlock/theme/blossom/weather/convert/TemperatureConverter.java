package com.evrotia.goscreenlock.theme.blossom.weather.convert;

public class TemperatureConverter {

	/** Type 1 turns Fahrenheit into Celsius; any other type keeps the value. */
	public static float convert(float value, int type) {
		if (type == 1) {
			return (value - 32f) * 5f / 9f;
		}
		return value;
	}
}
