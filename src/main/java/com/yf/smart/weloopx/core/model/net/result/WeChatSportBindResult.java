package com.yf.smart.weloopx.core.model.net.result;

/**
 * The server's answer to a WeChat sport bind or step upload: status 1 when done (the account is
 * bound), and for a bind the data WeChat gets with the official account.
 */
public class WeChatSportBindResult {
    private int status;
    private String data;

    /**
     * Any status but 1, including the unset 0, counts as failure.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "status=" + status + ", data=" + data;
    }
}
