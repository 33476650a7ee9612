package com.yf.smart.weloopx.app;

import android.app.Application;
import android.content.Context;

import com.yf.gattlib.broadcast.BroadcastProxy;
import com.yf.gattlib.manager.GattManager;
import com.yf.lib.bluetooth.connector.ConnectManager;
import com.yf.lib.event.EventBus;
import com.yf.lib.util.net.NetManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.event.InvalidAccessTokenEvent;
import com.yf.smart.weloopx.module.weather.WeatherManager;

import org.xutils.x;

/**
 * The app's process: sets up the parts every screen relies on before any of them opens (broadcasts,
 * xUtils, the watch connections, the logged-in user; a server answer refusing the token is posted as InvalidAccessTokenEvent).
 */
public class WeLoopApplication extends Application {
    /** Id of the app at WeChat, handed to the WeChat SDK; none is registered here. */
    public static String wechatAppId = "";
    private static WeLoopApplication instance;
    private static boolean crashNoted;

    public static WeLoopApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the managers start, so getAppContext() is not null when their init code calls
        // it.
        instance = this;
        com.yf.smart.weloopx.core.model.device.DeviceManager.getInstance().init(this);
        BroadcastProxy.getInstance().init(this);
        GattManager.getInstance().init(this);
        x.Ext.init(this);
        ConnectManager.getInstance().init(this);
        UserManager.getInstance().init(this);
        WeatherManager.getInstance();
        // MainEntryActivity answers this event by clearing the user and opening the login screen.
        NetManager.getInstance().setAuthListener(() -> EventBus.getInstance().post(new InvalidAccessTokenEvent()));
        // The static flag keeps the handler from being installed twice in one process, where it
        // would wrap itself.
        if (!crashNoted) {
            crashNoted = true;
            // A run that dies on an exception is noted, so the next start can tell of it.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                // setState commits before returning, so the -1 is saved before the process dies.
                AppStateManager.getInstance().setState(-1);
                // Passes the exception on, so the usual crash handling still happens.
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            });
        }
    }
}
