package com.yf.smart.weloopx.app.config;

/** The view changes AppConfigManager.applyEffect makes. */
public enum ViewEffect {
    /** The login screen opened: it shows the release-type picker while a test release is chosen. */
    activity_login_new,
    /** Shows the release-type picker (the hidden server switch). */
    on_show_spinner
}
