/*
 * A singleton whose store is the GattManager instance, so preferences read through it are
 * GattManager's.
 */
package com.yf.gattlib.broadcast;

import com.yf.gattlib.manager.GattManager;

/**
 * Hands out the library's one preferences store.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public GattManager getStore() {
        return GattManager.getInstance();
    }
}
