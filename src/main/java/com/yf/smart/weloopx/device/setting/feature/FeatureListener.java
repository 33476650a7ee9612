package com.yf.smart.weloopx.device.setting.feature;

import android.support.annotation.Nullable;

import java.util.List;

/** Hears the settings manager: the whole feature list (item null) or one feature (list null) changed. */
public interface FeatureListener {
    void onFeatureChanged(@Nullable List<FeatureItem> features, @Nullable FeatureItem item);

    /**
     * Both defaults do nothing, so a listener overrides only the calls it needs.
     */
    default void onFeatureReset() {
    }

    /** The watch is one the app must drop. */
    default void onDisconnectRequired() {
    }
}
