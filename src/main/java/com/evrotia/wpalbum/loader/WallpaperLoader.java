/*
 * Requests one album, passing the LoadParams values as query parameters, and parses the JSON
 * object body with WpAlbumDetail.fromJson.
 */
package com.evrotia.wpalbum.loader;

import android.content.Context;

import com.evrotia.wpalbum.loader.base.BaseLoader;
import com.evrotia.wpalbum.loader.base.LoadCallbacks.ErrorListener;
import com.evrotia.wpalbum.loader.base.LoadCallbacks.ResultListener;
import com.evrotia.wpalbum.model.WpAlbumDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one album. The server picks it from the params: the first album while requestCount is 0,
 * after that the one following lastId.
 */
public class WallpaperLoader extends BaseLoader<WpAlbumDetail> {

    /**
     * Both values default to zero, which gives the query requestCount=0&lastId=0.
     */
    private LoadParams params = new LoadParams();

    public WallpaperLoader(Context context, ErrorListener errorListener,
            ResultListener<WpAlbumDetail> resultListener) {
        super(context, errorListener, resultListener);
    }

    /**
     * Returns this for chaining. It must be called before start, which reads the params through
     * buildUrl, and params must not be null.
     */
    public WallpaperLoader setParams(LoadParams params) {
        this.params = params;
        return this;
    }

    @Override
    protected String buildUrl() {
        // For requestCount 2 and lastId 17, the path ends in /album?requestCount=2&lastId=17.
        return SERVER_URL + "/album?requestCount=" + params.requestCount + "&lastId="
                + params.lastId;
    }

    @Override
    protected WpAlbumDetail parse(String body) throws JSONException {
        return WpAlbumDetail.fromJson(new JSONObject(body));
    }

    public static class LoadParams {
        public int requestCount;
        public int lastId;
    }
}
