package com.evrotia.wpalbum.utils;

import android.net.Uri;

import com.evrotia.wpalbum.loader.base.BaseLoader;

public class ImageUrlUtils {

    /**
     * The server's URL of the named image, asked for at the width it is shown at.
     */
    public static String buildImageUrl(String name, int width) {
        return BaseLoader.SERVER_URL + "/image?name=" + Uri.encode(name) + "&width=" + width;
    }
}
