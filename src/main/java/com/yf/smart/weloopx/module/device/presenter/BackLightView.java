package com.yf.smart.weloopx.module.device.presenter;

import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;

/** The back-light picker: the night time of the weather city, and whether a mode reached the watch. */
public interface BackLightView {
    /**
     * Called only when the weather has a sunrise.
     */
    void updateNightTime(ForecastWeatherResult weather);

    void onSyncSuccess();

    void onSyncFail();
}
