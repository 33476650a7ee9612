package com.yf.smart.weloopx.core.model.net.api;

import android.net.Uri;

import com.yf.lib.sport.core.net.SportUrls;

/**
 * The app server's addresses. The base URL is one setting: the system property "weloopx.server"
 * or {@link #setBaseUrl}, by default this machine; the sport library is handed the same one.
 */
public class ApiUrls {
    /**
     * Read once when the class loads; after that only setBaseUrl changes it.
     */
    private static String baseUrl = System.getProperty("weloopx.server", "http://localhost:8080");

    /** The web page about the watch's screen modes. */
    public static Uri.Builder getViewUrlBuilder() {
        return Uri.parse(get("/view")).buildUpon();
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
        SportUrls.setBaseUrl(url);
    }

    /** The URL of a server call, e.g. "/account/login". */
    public static String get(String path) {
        return baseUrl + path;
    }

    /** The "about us" web page. */
    public static Uri.Builder aboutUsUrl() {
        // appendPath adds "about" as an encoded path segment, unlike get's concatenation.
        return Uri.parse(baseUrl).buildUpon().appendPath("about");
    }

    /** The page of more products, shown from the dashboard. */
    public static String getMoreProductUrl() {
        return get("/product/more");
    }

    /** The help page of the watch scan. */
    public static String getHelpUrl() {
        return get("/help");
    }
}
