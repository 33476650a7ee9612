package com.yf.smart.weloopx.module.base.service;

import android.content.Context;
import android.content.Intent;

/**
 * A part of the app's background work, run by the hosting service: start when it is created,
 * each start request, stop when it is destroyed.
 */
public interface ServiceStub {
    void start(Context context);

    /**
     * Receives only the start requests the host routes to this stub; only the first stub gets a
     * null intent.
     */
    void onStartCommand(Context context, Intent intent, int flags, int startId);

    void stop(Context context);
}
