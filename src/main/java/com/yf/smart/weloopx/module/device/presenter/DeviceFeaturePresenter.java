package com.yf.smart.weloopx.module.device.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.device.DeviceInfo;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.device.DeviceStateListener;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;
import com.yf.smart.weloopx.module.device.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard: the bound watch's id and link, the grid of its features (shown again on each
 * change of the link), the two-step novice guide once connected, unbinding.
 */
public class DeviceFeaturePresenter extends BasePresenter implements DeviceStateListener {
    /**
     * The grid shows the features in this order.
     */
    private static final FeatureType[] GRID = {FeatureType.messagePush, FeatureType.scheduleRemind,
            FeatureType.antiDisturb, FeatureType.alarm, FeatureType.myCard, FeatureType.incomingCallIdentify,
            FeatureType.camera, FeatureType.watchface, FeatureType.firmwareUpgrade, FeatureType.basicSettings,
            FeatureType.diagnosis, FeatureType.moreProduct};

    private DeviceFeatureView view;

    public void attachView(DeviceFeatureView view) {
        this.view = view;
    }

    /**
     * Must be paired with stop(), or the listener stays registered with DeviceManager.
     */
    public void start() {
        DeviceManager.getInstance().addListener(this);
        load();
    }

    public void stop() {
        DeviceManager.getInstance().removeListener(this);
    }

    /** Shows the grid to the view, if one is attached. */
    public void load() {
        if (view == null) {
            return;
        }
        List<FeatureItem> features = new ArrayList<>();
        for (FeatureType type : GRID) {
            // Every tile shares one state: enabled only while connected, with no value.
            features.add(new FeatureItem(type, isConnected(), null));
        }
        view.showFeatures(features);
    }

    @Override
    public void onStateChanged(Object sender, DeviceInfo state) {
        load();
    }

    public DeviceType getDeviceType() {
        return DeviceManager.getInstance().getDeviceType();
    }

    /** The watch's id: the last word of its name. */
    public String getDeviceId() {
        // No name gives "". Otherwise the text after the last space: "Watch A1B2" gives "A1B2".
        String name = DeviceManager.getInstance().getDeviceName();
        if (name == null) {
            return "";
        }
        String[] words = name.trim().split(" ");
        return words[words.length - 1];
    }

    public boolean isConnected() {
        return DeviceManager.getInstance().isConnected();
    }

    /** Takes the novice guide one step further, up to its second step, while connected. */
    public void refreshFeatures() {
        // "device" counts guide steps already shown, from 0 to 2.
        SharedPreferences prefs = WeLoopApplication.getAppContext().getSharedPreferences("novice_guide", Context.MODE_PRIVATE);
        int step = prefs.getInt("device", 0);
        if (view != null && isConnected() && step < 2) {
            // Counted before it is shown, so each step shows once. After step 2 nothing more
            // happens.
            prefs.edit().putInt("device", ++step).apply();
            view.showNoviceGuide(step);
        }
    }

    public void unbindDevice() {
        DeviceManager.getInstance().unbind();
    }
}
