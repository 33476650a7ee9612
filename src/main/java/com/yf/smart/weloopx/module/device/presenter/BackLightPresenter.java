/*
 * Gives the back-light picker three things: the weather's night times on init, the current mode
 * from DeviceSettingManager, and a way to send a new mode. The outcome of a send comes back to the
 * view as success or failure. attachView must come first, since init and the send callbacks call
 * the view without a check.
 */
package com.yf.smart.weloopx.module.device.presenter;

import android.text.TextUtils;

import com.yf.lib.bluetooth.command.entity.BackLightLevel;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.net.callback.DownloadCallback;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;
import com.yf.smart.weloopx.module.weather.WeatherManager;

/**
 * The watch's back-light mode, read from and sent through the settings manager. With the weather
 * on, "night" follows the weather city: from half an hour before sunset to half an hour after
 * sunrise.
 */
public class BackLightPresenter extends BasePresenter {
    private static final int NIGHT_MARGIN_MINUTES = 30;
    private BackLightView view;

    public void attachView(BackLightView view) {
        this.view = view;
    }

    public void init() {
        ForecastWeatherResult weather = WeatherManager.getInstance().getWeatherData();
        // TextUtils.isEmpty is true for null as well as empty, so without a sunrise the view gets
        // no night time.
        if (!TextUtils.isEmpty(weather.getSunrise())) {
            view.updateNightTime(weather);
        }
    }

    /** The mode the watch reported, null while its settings are unknown. */
    public BackLightLevel getBackLightMode() {
        FeatureItem item = DeviceSettingManager.getInstance().getFeatureItem(FeatureType.backLight);
        return item == null ? null : (BackLightLevel) item.getValue();
    }

    public void setBackLightMode(BackLightLevel level) {
        DeviceSettingManager.getInstance().applyFeatureItem(DeviceManager.getInstance(),
                new FeatureItem(FeatureType.backLight, true, level), new DownloadCallback<FeatureItem>() {
                    @Override
                    public void onSuccess(FeatureItem result) {
                        view.onSyncSuccess();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The error code and message are dropped; the view learns only that it
                        // failed.
                        view.onSyncFail();
                    }
                });
    }

    public int getTimeOffset() {
        // Minutes of margin; the presenter only returns this value and applies it nowhere itself.
        return NIGHT_MARGIN_MINUTES;
    }

    public boolean isAutoNightEnabled() {
        // Auto night follows the weather setting.
        return DeviceSettingManager.getInstance().isWeatherEnabled();
    }
}
