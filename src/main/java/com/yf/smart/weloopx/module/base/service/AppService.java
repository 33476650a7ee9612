package com.yf.smart.weloopx.module.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yf.smart.weloopx.app.WeLoopApplication;

/** The app's long-running background service; it keeps running once started. */
public class AppService extends Service {

    public static void start() {
        WeLoopApplication.getAppContext().startService(new Intent(WeLoopApplication.getAppContext(), AppService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
