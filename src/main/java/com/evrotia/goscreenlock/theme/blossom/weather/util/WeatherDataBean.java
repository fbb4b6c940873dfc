/*
 * Holds one city's lock-screen weather plus its forecast days, each day itself a WeatherDataBean.
 * Only the forecast list has a byte form: getWeatherPreByteArray packs it with DataOutputStream,
 * and setWeatherPreByteArray rebuilds it with DataInputStream, copying this bean's city id, name
 * and build time into each day. A round trip keeps each day's type, high, low and week date, but
 * not its current temperature.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The weather of one city as the lock screen shows it, temperatures in Fahrenheit. The forecast
 * days travel as bytes (the "preivew" extra and the weather_preview column).
 */
public class WeatherDataBean {
	private String mCityId;
	private String mCityName;
	private int mWeatherType;
	private float mWeatherCurrT;
	private float mWeatherHighT;
	private float mWeatherLowT;
	private long mBuildTime;
	private String weekDate;
	/**
	 * Starts empty; setWeatherPreByteArray swaps in a new list rather than clearing this one.
	 */
	private ArrayList<WeatherDataBean> weatherThemePreList = new ArrayList<WeatherDataBean>();

	public String getmCityId() {
		return mCityId;
	}

	public void setmCityId(String mCityId) {
		this.mCityId = mCityId;
	}

	public String getmCityName() {
		return mCityName;
	}

	public void setmCityName(String mCityName) {
		this.mCityName = mCityName;
	}

	public int getmWeatherType() {
		return mWeatherType;
	}

	public void setmWeatherType(int mWeatherType) {
		this.mWeatherType = mWeatherType;
	}

	public float getmWeatherCurrT() {
		return mWeatherCurrT;
	}

	public void setmWeatherCurrT(float mWeatherCurrT) {
		this.mWeatherCurrT = mWeatherCurrT;
	}

	public float getmWeatherHighT() {
		return mWeatherHighT;
	}

	public void setmWeatherHighT(float mWeatherHighT) {
		this.mWeatherHighT = mWeatherHighT;
	}

	public float getmWeatherLowT() {
		return mWeatherLowT;
	}

	public void setmWeatherLowT(float mWeatherLowT) {
		this.mWeatherLowT = mWeatherLowT;
	}

	public long getmBuildTime() {
		return mBuildTime;
	}

	public void setmBuildTime(long mBuildTime) {
		this.mBuildTime = mBuildTime;
	}

	public String getWeekDate() {
		return weekDate;
	}

	public void setWeekDate(String weekDate) {
		this.weekDate = weekDate;
	}

	public ArrayList<WeatherDataBean> getWeatherThemePreList() {
		return weatherThemePreList;
	}

	public void setWeatherThemePreList(ArrayList<WeatherDataBean> weatherThemePreList) {
		this.weatherThemePreList = weatherThemePreList;
	}

	/** Packs the forecast days: a count, then each day's type, high, low and week date. */
	public byte[] getWeatherPreByteArray() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			// The layout is a 4-byte count, then for each day an int, two floats and a modified
			// UTF-8 string with a 2-byte length. One day dated "Mon" therefore takes 4 + 4 + 4 + 4
			// + 2 + 3 = 21 bytes.
			out.writeInt(weatherThemePreList.size());
			for (WeatherDataBean day : weatherThemePreList) {
				out.writeInt(day.mWeatherType);
				out.writeFloat(day.mWeatherHighT);
				out.writeFloat(day.mWeatherLowT);
				// A null week date is written as the empty string, so it comes back as "" rather
				// than null.
				out.writeUTF(day.weekDate == null ? "" : day.weekDate);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes.toByteArray();
	}

	/** Unpacks what getWeatherPreByteArray packed into this bean's forecast days. */
	public void setWeatherPreByteArray(byte[] data) {
		// The list is replaced before the null check, so null data leaves no forecast days.
		weatherThemePreList = new ArrayList<WeatherDataBean>();
		if (data == null) {
			return;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			// Set the city id, name and build time before calling, since each day copies them as
			// it is read.
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				WeatherDataBean day = new WeatherDataBean();
				day.mCityId = mCityId;
				day.mCityName = mCityName;
				day.mWeatherType = in.readInt();
				day.mWeatherHighT = in.readFloat();
				day.mWeatherLowT = in.readFloat();
				day.weekDate = in.readUTF();
				day.mBuildTime = mBuildTime;
				weatherThemePreList.add(day);
			}
		} catch (IOException e) {
			// Truncated data throws EOFException partway: the days read so far are kept and the
			// rest are dropped.
			e.printStackTrace();
		}
	}
}
