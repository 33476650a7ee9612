package com.yf.smart.weloopx.core.model.net.result;

/** Whether the user is bound to WeChat sport: status 1 bound, 0 not. */
public class WeChatSportStateResult {
    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * The same test as status 1: here success means bound.
     */
    public boolean isSuccess() {
        return status == 1;
    }
}
