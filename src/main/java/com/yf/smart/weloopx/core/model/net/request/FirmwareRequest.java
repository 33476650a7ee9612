package com.yf.smart.weloopx.core.model.net.request;

/** Asks the server for the newest firmware of a watch model. */
public class FirmwareRequest {
    /**
     * Setters only: each field stays null until set, and releaseType is a String here.
     */
    private String appVersion;
    private String model;
    private String releaseType;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setReleaseType(String releaseType) {
        this.releaseType = releaseType;
    }
}
