/*
 * Builds album objects from the server's JSON and carries them between components as Parcelables.
 * fromJson and CREATOR both fill a blank instance made by the empty constructor. writeToParcel and
 * createFromParcel must keep the same field order.
 */
package com.evrotia.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An album as the wallpaper server sends it: its cover image, description, the package whose
 * market page Download opens, and its wallpapers.
 */
public class WpAlbumDetail implements Parcelable {

    public int id;
    public String cover;
    public String description;
    public String packageName;
    public ArrayList<Wallpaper> wallpapers;

    public WpAlbumDetail() {
    }

    public static WpAlbumDetail fromJson(JSONObject json) throws JSONException {
        WpAlbumDetail album = new WpAlbumDetail();
        // id, cover and wallpapers are required: a missing or mistyped one throws JSONException,
        // which fails the loader's whole request.
        album.id = json.getInt("id");
        album.cover = json.getString("cover");
        // optString returns an empty string when the key is absent, so description and packageName
        // are never null after fromJson.
        album.description = json.optString("description");
        album.packageName = json.optString("packageName");
        album.wallpapers = new ArrayList<Wallpaper>();
        JSONArray wallpapers = json.getJSONArray("wallpapers");
        for (int i = 0; i < wallpapers.length(); i++) {
            // Each wallpaper entry must be an object with a name string, otherwise JSONException
            // is thrown.
            album.wallpapers.add(new Wallpaper(wallpapers.getJSONObject(i).getString("name")));
        }
        return album;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(cover);
        dest.writeString(description);
        dest.writeString(packageName);
        // Written last and read last with Wallpaper.CREATOR, matching the order in
        // createFromParcel.
        dest.writeTypedList(wallpapers);
    }

    public static final Creator<WpAlbumDetail> CREATOR = new Creator<WpAlbumDetail>() {
        @Override
        public WpAlbumDetail createFromParcel(Parcel source) {
            WpAlbumDetail album = new WpAlbumDetail();
            album.id = source.readInt();
            album.cover = source.readString();
            album.description = source.readString();
            album.packageName = source.readString();
            album.wallpapers = source.createTypedArrayList(Wallpaper.CREATOR);
            return album;
        }

        @Override
        public WpAlbumDetail[] newArray(int size) {
            return new WpAlbumDetail[size];
        }
    };
}
