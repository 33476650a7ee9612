package com.yf.smart.weloopx.module.device.model;

import com.yf.smart.weloopx.R;

/** The kinds of watch the app pairs with; a watch advertises a name that holds its prefix. */
public enum DeviceType {
    /**
     * "WeLoop" also begins "WeLoop Band", so a name that holds GeelyBand's prefix holds Geely's as
     * well.
     */
    Geely("WeLoop", R.drawable.device_watch),
    GeelyBand("WeLoop Band", R.drawable.device_band);

    private final String displayNamePrefix;
    private final int iconFaceRes;

    DeviceType(String displayNamePrefix, int iconFaceRes) {
        this.displayNamePrefix = displayNamePrefix;
        this.iconFaceRes = iconFaceRes;
    }

    public String getDisplayNamePrefix() {
        return displayNamePrefix;
    }

    public int getIconFaceRes() {
        return iconFaceRes;
    }
}
