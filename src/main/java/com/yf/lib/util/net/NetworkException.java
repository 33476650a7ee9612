package com.yf.lib.util.net;

/** A failed request with the server's or the app's error code. */
public class NetworkException extends Exception {
    private final int code;

    /**
     * The code is fixed at creation; the message goes to Exception's getMessage.
     */
    public NetworkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
