package com.yf.smart.weloopx.module.device.presenter;

import com.yf.smart.weloopx.core.model.device.DeviceInfo;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.device.DeviceStateListener;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

import java.util.ArrayList;

/**
 * The device tab: while started, a watch whose protocol gets installed makes the tab show the
 * dashboard; a plain disconnect leaves the tab as it is.
 */
public class TabDevicePresenter extends BasePresenter implements DeviceStateListener {
    private TabDeviceView view;

    public void attachView(TabDeviceView view) {
        this.view = view;
    }

    public void start() {
        DeviceManager.getInstance().addListener(this);
    }

    public void stop() {
        DeviceManager.getInstance().removeListener(this);
    }

    public void destroy() {
        stop();
        view = null;
    }

    /**
     * Reads the manager's current device info on each call.
     */
    public boolean isDisconnected() {
        return DeviceManager.getInstance().getDeviceInfo().isDisconnected();
    }

    @Override
    public void onStateChanged(Object sender, DeviceInfo state) {
        // Only an installed state reaches the view, and always with an empty list; other changes,
        // a disconnect included, are ignored.
        if (state.isInstalled() && view != null) {
            view.onDevicesChanged(new ArrayList<>());
        }
    }
}
