/*
 * Requests the album list from SERVER_URL plus /albums and parses the body, a JSON array, into
 * WpAlbumDetail objects in array order.
 */
package com.evrotia.wpalbum.loader;

import android.content.Context;

import com.evrotia.wpalbum.loader.base.BaseLoader;
import com.evrotia.wpalbum.loader.base.LoadCallbacks.ErrorListener;
import com.evrotia.wpalbum.loader.base.LoadCallbacks.ResultListener;
import com.evrotia.wpalbum.model.WpAlbumDetail;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Loads all albums of the server.
 */
public class AlbumListLoader extends BaseLoader<ArrayList<WpAlbumDetail>> {

    public AlbumListLoader(Context context, ErrorListener errorListener,
            ResultListener<ArrayList<WpAlbumDetail>> resultListener) {
        super(context, errorListener, resultListener);
    }

    @Override
    protected String buildUrl() {
        return SERVER_URL + "/albums";
    }

    @Override
    protected ArrayList<WpAlbumDetail> parse(String body) throws JSONException {
        // A body that is not a JSON array, or any element that fromJson rejects, throws
        // JSONException and fails the whole load; an empty array gives an empty list.
        JSONArray array = new JSONArray(body);
        ArrayList<WpAlbumDetail> albums = new ArrayList<WpAlbumDetail>();
        for (int i = 0; i < array.length(); i++) {
            albums.add(WpAlbumDetail.fromJson(array.getJSONObject(i)));
        }
        return albums;
    }
}
