package com.yf.smart.weloopx.app;

import android.app.Application;
import android.content.Context;

import com.yf.gattlib.broadcast.BroadcastProxy;
import com.yf.gattlib.manager.GattManager;

import org.xutils.x;

/**
 * The app's process: sets up the parts every screen relies on before any of them opens.
 */
public class WeLoopApplication extends Application {
    /** Id of the app at WeChat, handed to the WeChat SDK; none is registered here. */
    public static String wechatAppId = "";
    private static WeLoopApplication instance;

    public static WeLoopApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BroadcastProxy.getInstance().init(this);
        GattManager.getInstance().init(this);
        x.Ext.init(this);
        // A run that dies on an exception is noted, so the next start can tell of it.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            AppStateManager.getInstance().setState(-1);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
