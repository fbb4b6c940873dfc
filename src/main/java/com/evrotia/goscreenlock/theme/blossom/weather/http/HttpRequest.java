package com.evrotia.goscreenlock.theme.blossom.weather.http;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A GET request to the weather server: a url and its query parameters.
 */
public class HttpRequest {
	private final String url;
	private final List<String[]> params = new ArrayList<String[]>();

	public HttpRequest(String url) {
		this.url = url;
	}

	public void addParam(String name, String value) {
		params.add(new String[] {name, value});
	}

	/** The parameters every weather request carries. */
	public void setCommonParams(Context context, String language) {
		addParam("lang", language);
	}

	/** The url with its parameters appended, each value URL-encoded. */
	public String getUrl() throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (String[] param : params) {
			builder.append(separator).append(param[0]).append('=')
					.append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
			separator = '&';
		}
		return builder.toString();
	}
}
