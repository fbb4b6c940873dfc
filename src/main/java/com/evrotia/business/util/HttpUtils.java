/*
 * Runs an HTTP GET with connection and socket timeouts. When the first attempt throws, it retries
 * once with a client from HttpClientFactory, and an exception from the retry reaches the caller.
 */
package com.evrotia.business.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpUtils {
    public static HttpResponse executeGet(String url) throws IOException, Exception {
        // Both timeouts are 30,000 ms, that is 30 s each.
        return executeGetWithTimeout(url, 30000, 30000);
    }

    public static HttpResponse executeGetWithTimeout(String url,
                                                     int connectionTimeout,
                                                     int socketTimeout) throws IOException, Exception {
        HttpGet get = new HttpGet(url);
        HttpResponse response = null;
        try {
            BasicHttpParams params = new BasicHttpParams();

            // The connection timeout limits opening the connection and the socket timeout limits
            // each wait for data; both are in milliseconds.
            HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
            HttpConnectionParams.setSoTimeout(params, socketTimeout);
            HttpClient client = new DefaultHttpClient(params);

            try {
                response = client.execute(get);
            } catch (Exception error) {
                // Retry once with a fallback client
                HttpClient disabledConnectionReuseClient = HttpClientFactory.createClient(params);
                // The retry reuses the same params and HttpGet.
                response = disabledConnectionReuseClient.execute(get);
            }

        } catch (Exception error) {
            // Rethrows unchanged, so the caller sees the retry's own exception.
            throw error;
        }
        return response;
    }
}
