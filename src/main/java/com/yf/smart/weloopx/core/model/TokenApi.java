/*
 * Sends an empty request to the token check path; UserManager.post adds the session's token, so
 * the answer concerns whatever token is held now.
 */
package com.yf.smart.weloopx.core.model;

import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;

import java.util.Collections;

/** Asks the server whether it still knows the user's access token. */
public class TokenApi {
    private static final TokenApi INSTANCE = new TokenApi();

    public static TokenApi getInstance() {
        return INSTANCE;
    }

    public void checkAccessToken(CityCallback<CheckAccessTokenResult> callback) {
        UserManager.getInstance().post("/account/checkToken", Collections.emptyMap(), null,
                CheckAccessTokenResult.class, callback);
    }
}
