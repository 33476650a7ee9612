package com.yf.lib.util.net;

/** The result code of a server answer, read from its JSON field "result", and its message "msg". */
public class ServerResult {
    /**
     * Filled by Gson; a missing "result" stays 0, which reads as success.
     */
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
