/*
 * Holds the fixed timing values and the callback-thread flag that every connector is built with,
 * as one lazily created, process-wide instance. DefaultConnectorFactory reads each getter into a
 * GattConnector builder, so all connectors share these values. All durations are in milliseconds,
 * and the values are set once in the private constructor.
 */
package com.yf.lib.bluetooth.connector;

import com.yf.lib.bluetooth.compat.BluetoothCompat;

/**
 * 连接配置类
 */
public class ConnectConfig {

    private final int retryIntervalInMs;
    private final int longRetryIntervalInMs;
    private int resumeTriggerDelayedInMs;
    private int triggerDurationInMs;
    private final int triggerAndConnectGapInMs;

    /**
     * Worked out once, when the single instance is built, from a set of device-maker checks in
     * BluetoothCompat. It is true if any one of them matches, and it stays the same for the life
     * of the process.
     */
    private final boolean useMainThread;

    /**
     * The holder class is loaded on the first call, so the instance is built then and not before.
     * Class initialization runs once per class, so the instance is built once and needs no lock.
     */
    public static ConnectConfig getInstance() {
        return ConfigHolder.instance;
    }

    private static class ConfigHolder {
        private static final ConnectConfig instance = new ConnectConfig();
    }

    /**
     * Private, so ConfigHolder's field is the only place an instance is made. With these values a
     * connector waits 3000 ms after triggering before it connects, and it retries every 8000 ms on
     * the normal path or every 35000 ms on the long path.
     */
    private ConnectConfig() {
        //普通的重连时间为8s
        retryIntervalInMs = 8000;
        //长重连间隔为35s
        longRetryIntervalInMs = 35000;
        //唤醒后的触发延时
        resumeTriggerDelayedInMs = 10000;
        //触发时间
        triggerDurationInMs = 3000;
        //先触发3s后连接
        triggerAndConnectGapInMs = 3000;
        //部分机型使用主线程回调
        useMainThread = BluetoothCompat.isSamsung()
                || BluetoothCompat.isHuawei()
                || BluetoothCompat.isXiaomi()
                || BluetoothCompat.isOppo()
                || BluetoothCompat.isVivo()
                || BluetoothCompat.isMeizu()
                || BluetoothCompat.isOnePlus();
    }

    /**
     * 重连时间间隔
     */
    public int getRetryIntervalInMs() {
        return retryIntervalInMs;
    }

    /**
     * 长重连时间间隔
     */
    public int getLongRetryIntervalInMs() {
        return longRetryIntervalInMs;
    }

    /**
     * 触发时间
     */
    public int getTriggerDurationInMs() {
        return triggerDurationInMs;
    }

    /**
     * 触发到连接的时间间隔
     */
    public int getTriggerAndConnectGapInMs() {
        return triggerAndConnectGapInMs;
    }

    /**
     * 获取唤醒后的定时触发延时
     */
    public int getResumeTriggerDelayedInMs() {
        return resumeTriggerDelayedInMs;
    }

    /**
     * 是否主线程回调
     */
    public boolean isUseMainThread() {
        return useMainThread;
    }

    @Override
    public String toString() {
        // Prints all five timings and the flag on one line, which helps when logging the active
        // configuration.
        return "YfBtConnectAdapter{"
                + "retryConnectIntervalInMs="
                + retryIntervalInMs
                + ", longRetryConnectIntervalInMs="
                + longRetryIntervalInMs
                + ", triggerDurationInMs="
                + triggerDurationInMs
                + ", triggerAndConnectGapInMs="
                + triggerAndConnectGapInMs
                + ", resumeTriggerDelayedInMs="
                + resumeTriggerDelayedInMs
                + ", useMainThread="
                + useMainThread
                + '}';
    }
}
