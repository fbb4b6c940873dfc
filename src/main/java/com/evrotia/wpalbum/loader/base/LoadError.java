package com.evrotia.wpalbum.loader.base;

/**
 * Why a load failed.
 */
public class LoadError {

    /** The server could not be reached or answered with an error or unreadable data. */
    public static final int CODE_REQUEST_FAILED = 2001;
    /** The device has no network connection. */
    public static final int CODE_NO_CONNECTION = 2005;

    public final int code;

    public LoadError(int code) {
        this.code = code;
    }
}
