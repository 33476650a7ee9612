package com.yf.standin.signin;

import android.app.Activity;

/**
 * Stand-in for the QQ and WeChat sign-in SDKs (not served; a sign-in service is not rebuilt): no
 * sign-in app is on this machine, so a sign-in never starts.
 */
public class SignInService {
    public static final String QQ = "qq";
    public static final String WECHAT = "wechat";

    /** Starts a sign-in with the app for the purpose (1: bind); false when the app isn't there. */
    public static boolean authorize(Activity activity, String app, int purpose) {
        return false;
    }
}
