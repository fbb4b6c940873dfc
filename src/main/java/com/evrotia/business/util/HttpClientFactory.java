package com.evrotia.business.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Makes the fallback client of HttpUtils: one that opens a new connection for every request.
 */
public class HttpClientFactory {

    public static HttpClient createClient(HttpParams params) {
        DefaultHttpClient client = new DefaultHttpClient(params);
        client.setReuseStrategy(new NoConnectionReuseStrategy());
        return client;
    }
}
