/*
 * Gathers the app's and the watch's details through chained setters; each setter stores one value
 * and returns this same object, so a caller can build the whole entity in one expression and in
 * any order.
 */
package com.yf.smart.weloopx.core.model.entity;

/** What the firmware server is told of the app and the watch before a firmware check. */
public class ContextParamEntity {
    private String accessToken;
    private String appVersion;
    private String deviceId;
    private String deviceMac;
    private String deviceSoftVersion;
    private String serialNumber;
    private String modelNumber;
    /**
     * Unlike the string fields, which stay null when never set, releaseType stays 0 if
     * setReleaseType is not called.
     */
    private int releaseType;
    private String protocolVersion;

    /**
     * Returning this is what allows chaining; calling a setter twice keeps only the last value,
     * and no setter checks for null or empty input.
     */
    public ContextParamEntity setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public ContextParamEntity setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public ContextParamEntity setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ContextParamEntity setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
        return this;
    }

    public ContextParamEntity setDeviceSoftVersion(String deviceSoftVersion) {
        this.deviceSoftVersion = deviceSoftVersion;
        return this;
    }

    public ContextParamEntity setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public ContextParamEntity setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
        return this;
    }

    public ContextParamEntity setReleaseType(int releaseType) {
        this.releaseType = releaseType;
        return this;
    }

    public ContextParamEntity setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
        return this;
    }
}
