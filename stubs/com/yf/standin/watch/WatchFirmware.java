package com.yf.standin.watch;

import android.os.Handler;
import android.os.Looper;

import com.yf.lib.bluetooth.device.task.impl.SendBlobTask;
import com.yf.lib.bluetooth.device.task.impl.SettingTask;

import java.nio.charset.StandardCharsets;

/**
 * The stand-in watch's firmware install: once a firmware image ("WLFW model version\n" then the
 * code) is received whole, the watch takes its version and restarts a second later (drops the
 * link, advertises again), so the phone meets the new version when it reconnects.
 */
public class WatchFirmware {

    public static void install(StandInWatch watch) {
        watch.answer(SendBlobTask.CMD_SEND, (w, r) -> {
            byte[] out = w.receive(w, r);
            int offset = le(r, 3);
            if (out[0] == 0 && r[1] == SendBlobTask.KIND_FIRMWARE && offset + r.length - 11 >= le(r, 7)) {
                byte[] image = w.received.get(SendBlobTask.KIND_FIRMWARE);
                String header = new String(image, 0, Math.min(image.length, 64), StandardCharsets.UTF_8).split("\n")[0];
                String[] parts = header.split(" ", 3);
                if (parts.length == 3 && parts[0].equals("WLFW")) {
                    w.identity[1] = parts[2];
                    w.identity[2] = parts[2];
                    w.settings.put(SettingTask.KEY_OTA << 8, parts[2].getBytes(StandardCharsets.UTF_8));
                    new Handler(Looper.getMainLooper()).postDelayed(w::disconnect, 1000);
                }
            }
            return out;
        });
    }

    private static int le(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16
                | (bytes[offset + 3] & 0xFF) << 24;
    }
}
