/*
 * Parcelable wrapper around one string, data. writeToParcel and the private Parcel constructor
 * must write and read the same fields in the same order; Android uses CREATOR to rebuild
 * instances.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.location.celllocation;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiInfo implements Parcelable

{
	@Override
	public int describeContents()
	{
		return 0;
	}

	String data;

	/**
	 * The raw Creator methods return Object and delegate to the typed helpers below.
	 */
	public static final Parcelable.Creator<WifiInfo> CREATOR = new Parcelable.Creator()
	{
		@Override
		public Object createFromParcel(Parcel parcel)
		{
			return fromParcel(parcel);
		}

		@Override
		public Object[] newArray(int size)
		{
			return newWifiInfoArray(size);
		}

		public WifiInfo fromParcel(Parcel parcel)
		{
			return new WifiInfo(parcel);
		}

		public WifiInfo[] newWifiInfoArray(int i)
		{
			return new WifiInfo[i];
		}
	};

	public WifiInfo()
	{
	}

	private WifiInfo(Parcel parcel)
	{
		this.data = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.data);
	}
}
