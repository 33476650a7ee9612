package com.yf.lib.util.callback;

/** The outcome of an asynchronous call: its result, or the error that stopped it. */
public interface ResultCallback<T> {
    void onSuccess(T data);

    /**
     * error carries the code; NetManager uses RESULT_NETWORK_ERROR when no usable answer came.
     */
    void onError(ResultError error);
}
