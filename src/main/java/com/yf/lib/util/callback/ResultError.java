package com.yf.lib.util.callback;

/** An error code with an optional message, and the answer's data where an error answer carries some. */
public class ResultError {
    private final int code;
    private String message;
    private Object data;

    public ResultError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Setters return this so an error can be built in one expression, e.g. new
     * ResultError(code).setMessage(msg).
     */
    public ResultError setMessage(String message) {
        this.message = message;
        return this;
    }

    public Object getData() {
        return data;
    }

    public ResultError setData(Object data) {
        this.data = data;
        return this;
    }
}
