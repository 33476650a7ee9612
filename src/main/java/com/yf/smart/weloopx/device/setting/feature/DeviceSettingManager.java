package com.yf.smart.weloopx.device.setting.feature;

import android.content.Context;

import com.yf.lib.bluetooth.command.entity.WearMode;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.net.callback.DownloadCallback;
import com.yf.smart.weloopx.device.setting.control.DeviceSettingController;

import java.util.List;

/**
 * The watch's settings as the app knows them: the features the watch has with their states, loaded
 * when the watch is set up and changed by sending each one to it. One instance, a FeatureModelImp.
 */
public abstract class DeviceSettingManager {
    /**
     * Made once when the class loads; every getInstance call returns this same FeatureModelImp.
     */
    private static final DeviceSettingManager instance = new FeatureModelImp();

    public static DeviceSettingManager getInstance() {
        return instance;
    }

    /** Whether the feature list came from the watch's last successful set-up. */
    public abstract boolean isReady();

    public abstract FeatureItem getFeatureItem(FeatureType featureType);

    public abstract List<FeatureItem> getFeatureItems();

    public abstract void init(Context appContext, byte deviceType);

    public abstract void release(Context appContext);

    /** Sets the watch up with the user's settings and loads its feature list. */
    public abstract void updateFeature(DeviceManager deviceManager, UserManager userManager, DeviceSettingController settingManager);

    /** Sends the feature's new state to the watch; the callback hears the item the watch took. */
    public abstract void applyFeatureItem(DeviceManager deviceManager, FeatureItem item, DownloadCallback<FeatureItem> downloadCallback);

    public abstract void addListener(FeatureListener listener);

    public abstract void removeListener(FeatureListener listener);

    /** Replaces the known state of a feature and tells the listeners. */
    public abstract void putFeature(FeatureType featureType, boolean enable, Object value);

    public abstract WearMode getWearMode();

    public abstract boolean isVertical();

    public abstract int getGpsTimeInHours();

    public abstract int getDurationInSixHour();

    public abstract boolean isWeatherEnabled();

    public abstract boolean isAutoSyncEnabled();

    public abstract void setChinaDevice(boolean chinaDevice);
}
