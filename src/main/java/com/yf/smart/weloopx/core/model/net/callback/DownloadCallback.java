package com.yf.smart.weloopx.core.model.net.callback;

/**
 * The outcome of a download or a change sent somewhere: the result, progress on the way, or a
 * failure (onFailure goes on to onError: a caller overrides either).
 */
public abstract class DownloadCallback<T> {
    public abstract void onSuccess(T result);

    public void onProgress(long done, long total, boolean finished) {
    }

    /**
     * Overriding this without calling super stops the hand-off, so onError is then never reached
     * from here.
     */
    public void onFailure(int code, String msg) {
        onError(code, msg);
    }

    public void onError(int code, String msg) {
    }
}
