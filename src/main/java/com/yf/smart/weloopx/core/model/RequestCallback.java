package com.yf.smart.weloopx.core.model;

/** The outcome of a request with no result: done, or the error code and message. */
public interface RequestCallback {
    void onSuccess();

    /**
     * Called instead of onSuccess when the request fails.
     */
    void onFailure(int errorCode, String msg);
}
