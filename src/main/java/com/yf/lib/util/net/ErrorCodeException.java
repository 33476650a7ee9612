package com.yf.lib.util.net;

/** An error the app itself found (bad input, unreadable data), under its own code. */
public class ErrorCodeException extends NetworkException {

    /**
     * Uses NetworkException's code, so a catch of NetworkException also gets these codes.
     */
    public ErrorCodeException(int code, String message) {
        super(code, message);
    }
}
