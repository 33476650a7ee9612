package com.yf.smart.weloopx.module.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yf.smart.weloopx.app.WeLoopApplication;

/**
 * The app's long-running background service; it keeps running once started and hosts the
 * Bluetooth handling (BluetoothServiceStub) while it lives.
 */
public class AppService extends Service {
    private final ServiceStub bluetooth = new BluetoothServiceStub();

    public static void start() {
        WeLoopApplication.getAppContext().startService(new Intent(WeLoopApplication.getAppContext(), AppService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bluetooth.start(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bluetooth.onStartCommand(this, intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        bluetooth.stop(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
