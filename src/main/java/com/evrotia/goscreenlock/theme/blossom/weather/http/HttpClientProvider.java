package com.evrotia.goscreenlock.theme.blossom.weather.http;

public class HttpClientProvider {

	/** A new client for each caller, since a client holds its open request. */
	public static HttpClient2 getClient() {
		return new HttpClient2();
	}
}
