package com.evrotia.goscreenlock.theme.blossom.weather.http;

import android.content.Context;

import com.evrotia.business.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Opens the weather server's answers over HttpURLConnection, so the JVM's proxy settings apply.
 * One request at a time; release() closes it.
 */
public class HttpClient2 {
	private static final int TIMEOUT = 15000;

	private HttpURLConnection connection;

	/** Sets code 3 and returns false when the device has no network. */
	public boolean checkNetwork(HttpResponse2 response, Context context) {
		if (!NetworkUtils.isNetworkConnected(context)) {
			response.setResultCode(3);
			return false;
		}
		return true;
	}

	/**
	 * Returns the body of a successful answer, or null with the response's code set to 6 on a
	 * timeout, 4 when the server can't be reached and 5 on an error status.
	 */
	public InputStream openStream(String url, HttpRequest request, HttpResponse2 response)
			throws UnsupportedEncodingException {
		release();
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				response.setResultCode(5);
				return null;
			}
			return connection.getInputStream();
		} catch (SocketTimeoutException e) {
			response.setResultCode(6);
		} catch (IOException e) {
			response.setResultCode(4);
		}
		return null;
	}

	public void release() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
