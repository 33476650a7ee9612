package com.yf.smart.weloopx.core.model;

/**
 * The outcome of a call without a result. A failure is reported through onFailure, which goes on
 * to onError: a caller overrides either.
 */
public abstract class ResultCallback {
    public abstract void onSuccess();

    public void onFailure(int code, String msg) {
        onError(code, msg);
    }

    /**
     * Does nothing by default, so a failure that no subclass handles is dropped.
     */
    public void onError(int code, String msg) {
    }
}
