package com.yf.smart.weloopx.device.setting.feature;

/**
 * The features of a watch: its settings and the screens of the dashboard. The order is kept:
 * FeaturePresenter switches on ordinals (2, 3, 5, 14, 18, 25, 26, 29).
 */
public enum FeatureType {
    firmwareUpgrade,
    engine,
    basicSettings,
    autoSync,
    antiDisturb,
    aboutUs,
    messagePush,
    backLight,
    autoLockScreen,
    messageLight,
    gestureLight,
    enhancedVibrate,
    highLight,
    landscapeDisplay,
    scheduleRemind,
    verticalDisplay,
    weather,
    antiLost,
    wearMode,
    runningTrack,
    music,
    restartDevice,
    resetDevice,
    autoHeartRate,
    alarm,
    sedentaryRemind,
    scanId,
    language,
    chinaDevice,
    incomingCallIdentify,
    myCard,
    camera,
    watchface,
    diagnosis,
    moreProduct
}
