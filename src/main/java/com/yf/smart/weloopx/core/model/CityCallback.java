package com.yf.smart.weloopx.core.model;

/** The outcome of a request: its result, or the server's error code and message. */
public interface CityCallback<T> {
    /**
     * Called with the parsed reply when the request succeeds.
     */
    void onSuccess(T result);

    void onError(int code, String msg);
}
