package com.yf.smart.weloopx.core.model.net.result;

/** Whether the server still knows the access token: "Y" or "N". */
public class CheckAccessTokenResult {
    private String tokenIsValid;

    /**
     * Null when not filled; only "Y" means the token still works.
     */
    public String getTokenIsValid() {
        return tokenIsValid;
    }
}
