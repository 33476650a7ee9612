/*
 * Keeps one shared firmware state: the version the watch runs, the server's latest firmware record
 * and its downloaded image. uploadContextParams records the watch's version and reports the
 * server's answer to every registered callback, while checkFirmware stores the record and tells
 * only its own callback. The upgrade queries compare that record with the watch's version, and
 * downloadFirmware fetches the record's url in the background and keeps the bytes in memory, so a
 * check must succeed before a download.
 */
package com.yf.smart.weloopx.core.model;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.yf.lib.util.gson.GsonUtil;
import com.yf.lib.util.net.NetManager;
import com.yf.lib.util.net.ServerResult;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.core.model.net.api.ApiUrls;
import com.yf.smart.weloopx.core.model.net.callback.DownloadCallback;
import com.yf.smart.weloopx.core.model.net.request.FirmwareRequest;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The watch's firmware on the server. First the watch's context is sent (the registered callbacks
 * hear the answer; 1037: the server has nothing newer for this watch), then the newest firmware of
 * the model is asked for, compared with the watch's version, and its image downloaded.
 */
public class FirmwareManager {
    private static final FirmwareManager instance = new FirmwareManager();
    /**
     * Listeners for context uploads; the copy-on-write list lets a callback remove itself while
     * the loop notifying it runs.
     */
    private final List<ResultCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Null until set or uploaded; a null watch version makes any non-null server version count as
     * newer.
     */
    private String deviceVersion;
    private Firmware firmware;
    private byte[] image;

    /** The server's answer to a check. */
    private static class Firmware {
        String version;
        long releaseDate;
        String operator;
        String url;
        boolean forceUpgrade;
    }

    public static FirmwareManager getInstance() {
        return instance;
    }

    public void addCallback(ResultCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ResultCallback callback) {
        callbacks.remove(callback);
    }

    /** The version the watch runs, which a new firmware must be newer than. */
    public void setDeviceVersion(String version) {
        deviceVersion = version;
    }

    public void uploadContextParams(ContextParamEntity params) {
        Map<String, String> map = toParams(params);
        // The watch's version is taken from the same parameters sent to the server, overwriting
        // any value from setDeviceVersion.
        deviceVersion = map.get("deviceSoftVersion");
        UserManager.getInstance().post("/firmware/context", map, null, ServerResult.class, new CityCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult result) {
                for (ResultCallback callback : callbacks) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                for (ResultCallback callback : callbacks) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    public void checkFirmware(FirmwareRequest request, final ResultCallback callback) {
        UserManager.getInstance().post("/firmware/check", toParams(request), null, Firmware.class, new CityCallback<Firmware>() {
            @Override
            public void onSuccess(Firmware result) {
                firmware = result;
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    public boolean isUpgradeAvailable() {
        // The server's version must be strictly greater: server "V 4.90" against watch "V 4.80"
        // gives true, equal versions give false, and a record without a version never counts.
        return firmware != null && compare(firmware.version, deviceVersion) > 0;
    }

    public boolean isForceUpgrade() {
        // A forced flag on a firmware that is not newer is ignored.
        return isUpgradeAvailable() && firmware.forceUpgrade;
    }

    public String getNewVersion() {
        return firmware == null ? "" : firmware.version;
    }

    public long getReleaseDate() {
        return firmware == null ? 0 : firmware.releaseDate;
    }

    public String getOperator() {
        return firmware == null ? "" : firmware.operator;
    }

    /** Whether the image of the new firmware is downloaded. */
    public boolean isFirmwareReady() {
        return image != null;
    }

    /** Drops the downloaded image. */
    public void release() {
        image = null;
    }

    /** Gives the watch back the automatic sync it has in its settings (a transfer turns it off). */
    public void resumeSync() {
        FeatureItem autoSync = DeviceSettingManager.getInstance().getFeatureItem(FeatureType.autoSync);
        if (autoSync != null) {
            DeviceManager.getInstance().setAutoSync(autoSync.isEnabled());
        }
    }

    /** Downloads the image of the firmware the last check found, with progress. */
    public void downloadFirmware(final DownloadCallback<byte[]> callback) {
        // Without a record or its url the callback fails at once, on the caller's thread, with the
        // network error code.
        if (firmware == null || firmware.url == null) {
            callback.onFailure(NetManager.RESULT_NETWORK_ERROR, "No firmware to download");
            return;
        }
        // The token goes in the query string, joined with & when the url already has a query, so
        // "/fw/a.bin" becomes the full url plus "?accessToken=" and the encoded token.
        final String url = ApiUrls.get(firmware.url) + (firmware.url.contains("?") ? "&" : "?") + "accessToken=" + encode(UserManager.getInstance().getAccessToken());
        // doInBackground returns either the image bytes or an Object[] of error code and message,
        // and onPostExecute tells these apart on the main thread.
        new AsyncTask<Void, Long, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    // An HTTP status of 300 or more reaches the callback as its error code, with
                    // the server's message as text.
                    if (connection.getResponseCode() >= 300) {
                        return new Object[]{connection.getResponseCode(), connection.getResponseMessage()};
                    }
                    // getContentLength gives -1 when the server sends no length, and that -1
                    // reaches onProgress as the total.
                    long total = connection.getContentLength();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[1024];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            // Progress is published after each chunk of up to 1024 bytes, with the
                            // bytes read so far and the total.
                            publishProgress((long) out.size(), total);
                        }
                    }
                    return out.toByteArray();
                } catch (Exception e) {
                    // Every exception, a timeout included, becomes the network error code with the
                    // exception's message as text.
                    return new Object[]{NetManager.RESULT_NETWORK_ERROR, String.valueOf(e.getMessage())};
                }
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                callback.onProgress(values[0], values[1], false);
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof byte[]) {
                    // The image is kept only on success, so a failed download leaves any earlier
                    // image in place.
                    image = (byte[]) result;
                    callback.onProgress(image.length, image.length, true);
                    callback.onSuccess(image);
                } else {
                    Object[] error = (Object[]) result;
                    callback.onFailure((Integer) error[0], (String) error[1]);
                }
            }
        }.execute();
    }

    private static Map<String, String> toParams(Object request) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : GsonUtil.getGson().toJsonTree(request).getAsJsonObject().entrySet()) {
            params.put(e.getKey(), e.getValue().getAsString());
        }
        return params;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares versions by their numbers, e.g. "V 4.90" > "V 4.80"; null counts as oldest. */
    private static int compare(String a, String b) {
        if (a == null || b == null) {
            // A null version sorts before any other; two nulls are equal.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // Only digit runs count, so letters and separators are ignored and "V 4.10" is newer than
        // "V 4.9" because 10 > 9.
        Matcher ma = Pattern.compile("[0-9]+").matcher(a);
        Matcher mb = Pattern.compile("[0-9]+").matcher(b);
        while (true) {
            boolean ha = ma.find();
            boolean hb = mb.find();
            if (!ha || !hb) {
                // When one version runs out of numbers first, the longer one is newer, so "1.2.1"
                // beats "1.2"; if both run out together they are equal.
                return ha ? 1 : hb ? -1 : 0;
            }
            // The first differing number decides; equal numbers move on to the next pair.
            int c = Long.compare(Long.parseLong(ma.group()), Long.parseLong(mb.group()));
            if (c != 0) {
                return c;
            }
        }
    }
}
