package com.yf.lib.sport.core.net;

/**
 * The sport server's addresses. The base URL is a setting: the system property "weloopx.server"
 * or {@link #setBaseUrl}, by default this machine.
 */
public class SportUrls {
    /**
     * Read once when the class loads; later property changes take effect only through setBaseUrl.
     */
    private static String baseUrl = System.getProperty("weloopx.server", "http://localhost:8080");

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getSportDetailUrl() {
        return baseUrl + "/sport/detail";
    }
}
