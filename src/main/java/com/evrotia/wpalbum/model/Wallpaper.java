/*
 * A parcelable wallpaper holding only its name. writeToParcel and CREATOR write and read that one
 * string, so any field added here must be written and read in the same order in both.
 */
package com.evrotia.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wallpaper of an album. The name identifies its image on the server.
 */
public class Wallpaper implements Parcelable {

    public String name;

    public Wallpaper(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel source) {
            return new Wallpaper(source.readString());
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };
}
