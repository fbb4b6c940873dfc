package com.evrotia.goscreenlock.theme.blossom.weather.http;

/**
 * The outcome of one request. Result codes: 0 no results, 1 success, 3 no network, 4 no
 * connection to the server, 5 the server answered with an error status, 6 timeout, 7 a read or
 * parse failure, 8 no request sent.
 */
public class HttpResponse2 {
	private int resultCode;
	private long startTime;
	private long finishTime;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}
}
