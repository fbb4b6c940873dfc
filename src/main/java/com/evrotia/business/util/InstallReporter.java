/*
 * Sends a GET to an install referrer url on a new thread, so the caller never waits on the
 * network. The status code of the reply is logged and its body consumed. Any failure is logged,
 * not thrown, and a null or empty url sends nothing.
 */
package com.evrotia.business.util;

import android.text.TextUtils;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Reports an install to its referrer by a GET of the referrer url, on a worker thread.
 */
public class InstallReporter {

    public static void report(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = HttpUtils.executeGet(url);
                    Logger.logInfo("install report " + url + " -> " + response.getStatusLine().getStatusCode());
                    if (response.getEntity() != null) {
                        EntityUtils.consume(response.getEntity());
                    }
                } catch (Exception error) {
                    Logger.logError("install report " + url + " failed: " + error);
                }
            }
        }).start();
    }
}
