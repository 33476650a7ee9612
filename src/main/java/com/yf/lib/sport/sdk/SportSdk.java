package com.yf.lib.sport.sdk;

import android.content.Context;

/** The sport library's session: the app context and the logged-in user's id and access token. */
public class SportSdk {
    private static final SportSdk INSTANCE = new SportSdk();

    private Context context;
    /**
     * Empty rather than null before init, so callers can use the id and token without a null
     * check.
     */
    private String userId = "";
    private String accessToken = "";

    public static SportSdk getInstance() {
        return INSTANCE;
    }

    /** Called at start and after each log-in; the user's records live in their own database. */
    public void init(Context context, String userId, String accessToken) {
        // The application context is kept, so an activity passed in is not held by the singleton.
        this.context = context.getApplicationContext();
        this.userId = userId == null ? "" : userId;
        this.accessToken = accessToken == null ? "" : accessToken;
    }

    public Context getContext() { return context; }
    public String getUserId() { return userId; }
    public String getAccessToken() { return accessToken; }
}
