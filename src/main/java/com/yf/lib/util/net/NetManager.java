package com.yf.lib.util.net;

/** Holds the listener told when the server refuses the access token; null until one is set. */
public class NetManager {
    private static final NetManager INSTANCE = new NetManager();
    private volatile AuthListener authListener;

    public interface AuthListener {
        void onAuthFailed();
    }

    public static NetManager getInstance() {
        return INSTANCE;
    }

    public AuthListener getAuthListener() {
        return authListener;
    }

    public void setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
    }
}
