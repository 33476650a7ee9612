package com.yf.lib.util.callback;

/** An error code with an optional message. */
public class ResultError {
    private final int code;
    private String message;

    public ResultError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResultError setMessage(String message) {
        this.message = message;
        return this;
    }
}
