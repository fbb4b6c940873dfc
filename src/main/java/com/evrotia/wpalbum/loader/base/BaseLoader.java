/*
 * Each start call runs one HTTP GET on a new thread, decodes the body as UTF-8 and passes it to
 * the subclass's parse. The result or failure is posted to a main-looper Handler and handed to a
 * listener only if cancel has not been called by the time the runnable runs. cancel does not stop
 * the thread or the request. Subclasses supply buildUrl and parse.
 */
package com.evrotia.wpalbum.loader.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.business.util.NetworkUtils;
import com.evrotia.wpalbum.loader.base.LoadCallbacks.ErrorListener;
import com.evrotia.wpalbum.loader.base.LoadCallbacks.ResultListener;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL of the wallpaper server on a background thread and hands the parsed result, or
 * the error, to the listeners on the main thread. Nothing is handed on after cancel().
 */
public abstract class BaseLoader<T> {

    public static final String SERVER_URL = "http://api.example/wpalbum";

    private final Context context;
    private final ErrorListener errorListener;
    private final ResultListener<T> resultListener;
    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Declared volatile because cancel writes it and the posted runnables read it. It is checked
     * when a runnable runs, so a result posted before cancel is still dropped.
     */
    private volatile boolean cancelled;

    protected BaseLoader(Context context, ErrorListener errorListener,
            ResultListener<T> resultListener) {
        // Only the application context is kept, so this field holds no Activity while the loader
        // lives.
        this.context = context.getApplicationContext();
        this.errorListener = errorListener;
        this.resultListener = resultListener;
    }

    protected abstract String buildUrl();

    protected abstract T parse(String body) throws JSONException;

    public void start() {
        // With no network, no thread is started, but the error is still posted rather than
        // delivered synchronously.
        if (!NetworkUtils.isNetworkConnected(context)) {
            deliverError("no connection", LoadError.CODE_NO_CONNECTION);
            return;
        }

        // buildUrl runs on the calling thread before the thread starts, so parameters changed
        // afterwards do not affect this request.
        final String url = buildUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // parse runs on the background thread. Any IOException or JSONException from
                    // get or parse becomes a CODE_REQUEST_FAILED error whose message is the URL, a
                    // colon and the exception.
                    final T result = parse(get(url));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                resultListener.onDetailLoaded(result);
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    deliverError(url + ": " + e, LoadError.CODE_REQUEST_FAILED);
                }
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void deliverError(final String message, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    errorListener.onLoadFailed(message, new LoadError(code));
                }
            }
        });
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 10000 ms, which surfaces as an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200 throws; a 404, for example, gives the message HTTP 404.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
