package com.yf.smart.weloopx.module.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yf.smart.weloopx.app.WeLoopApplication;

import java.util.Locale;

/**
 * The app's long-running background service; it keeps running once started and hosts the
 * Bluetooth handling (BluetoothServiceStub), the EPO updates and the GPS sync (with the weather's
 * location requests) while it lives. A
 * start request goes to the stub its action names ("com.yf.smart.weloopx.<stub class>.action_..."),
 * else to the Bluetooth stub.
 */
public class AppService extends Service {
    /**
     * Index 0 is the default target of start requests, so the Bluetooth stub must stay first.
     */
    private final ServiceStub[] stubs = {new BluetoothServiceStub(), new EpoUpdateServiceStub(), new SyncGpsLocationServiceStub()};

    public static void start() {
        WeLoopApplication.getAppContext().startService(new Intent(WeLoopApplication.getAppContext(), AppService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (ServiceStub stub : stubs) {
            stub.start(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, or an unmatched action goes to the Bluetooth
        // stub.
        ServiceStub target = stubs[0];
        for (ServiceStub stub : stubs) {
            // The prefix is the lower-cased simple class name, e.g.
            // "com.yf.smart.weloopx.epoupdateservicestub.", so renaming a stub class changes its
            // actions.
            String prefix = "com.yf.smart.weloopx." + stub.getClass().getSimpleName().toLowerCase(Locale.US) + ".";
            // A null action becomes "null" and matches no prefix.
            if (intent != null && String.valueOf(intent.getAction()).startsWith(prefix)) {
                target = stub;
            }
        }
        target.onStartCommand(this, intent, flags, startId);
        // A sticky restart delivers a null intent, which only the first stub receives.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        for (ServiceStub stub : stubs) {
            stub.stop(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
