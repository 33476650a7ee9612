/*
 * A plain settings screen that stays registered on the app's event bus from creation to
 * destruction, so that a finish event can close it.
 */
package com.yf.smart.weloopx.module.device.module.setting;

import android.os.Bundle;

import com.yf.lib.bus.EventBus;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.event.FinishDeviceSettingEvent;

/**
 * The watch's settings: its layout holds BaseFeatureFragment. Closes on FinishDeviceSettingEvent
 * (after a restart or reset of the watch).
 */
public class DeviceSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.device_settings);
        setContentView(R.layout.activity_device_setting);
        // Paired with the unregister in onDestroy; without it the bus would keep calling a
        // destroyed activity.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onFinishDeviceSetting(FinishDeviceSettingEvent event) {
        finish();
    }
}
