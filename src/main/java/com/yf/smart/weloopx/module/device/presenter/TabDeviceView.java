package com.yf.smart.weloopx.module.device.presenter;

import com.yf.smart.weloopx.device.setting.feature.FeatureItem;

import java.util.List;

public interface TabDeviceView {
    /** A watch was bound and its protocol installed: the dashboard shows. */
    void onDevicesChanged(List<FeatureItem> deviceList);

    /**
     * TabDevicePresenter calls only onDevicesChanged, not this.
     */
    void onSyncProgress(int total, int cur);
}
