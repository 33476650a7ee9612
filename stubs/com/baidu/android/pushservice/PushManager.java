package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for Baidu Cloud Push's PushManager: the SDK is not served by a registry and its push
 * service can't be reached from here. startWork only notes that push was started with the app's
 * key; no message ever arrives.
 */
public class PushManager {
    private static String apiKey;

    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.apiKey = apiKey;
    }

    public static boolean isPushEnabled(Context context) {
        return apiKey != null;
    }
}
