package com.evrotia.wpalbum.loader.base;

/**
 * The callbacks of a loader. Both run on the main thread.
 */
public interface LoadCallbacks {

    interface ErrorListener {
        void onLoadFailed(String message, LoadError error);
    }

    interface ResultListener<T> {
        void onDetailLoaded(T result);
    }
}
