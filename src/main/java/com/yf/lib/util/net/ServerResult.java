package com.yf.lib.util.net;

/** The result code of a server answer, read from its JSON field "result". */
public class ServerResult {
    private int result;

    public int getResult() {
        return result;
    }
}
