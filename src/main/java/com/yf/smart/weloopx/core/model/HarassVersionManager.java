package com.yf.smart.weloopx.core.model;

import com.yf.gattlib.manager.GattManager;
import com.yf.lib.log.Logger;
import com.yf.lib.util.DurationFormatter;
import com.yf.smart.weloopx.app.WeLoopApplication;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The server's list of harassing phone numbers, kept in the file harass.txt (one a line). The time
 * of the last download goes to KEY_LAST_CHECK_HARASS_VERSION_TIME, by which the main screen spaces
 * the downloads.
 */
public class HarassVersionManager {
    private static final HarassVersionManager instance = new HarassVersionManager();

    private static class HarassDatabase {
        List<String> numbers;
    }

    public static HarassVersionManager getInstance() {
        return instance;
    }

    /** Whether the number is on the list last downloaded. */
    public boolean isHarassing(String number) {
        try {
            // Reads the whole file on every call, and the number must match a line exactly. A
            // missing file counts as not harassing.
            return FileUtils.readLines(file(), "UTF-8").contains(number);
        } catch (IOException e) {
            return false;
        }
    }

    private static File file() {
        return new File(WeLoopApplication.getAppContext().getFilesDir(), "harass.txt");
    }

    public void download() {
        UserManager.getInstance().post("/harass/database", Collections.emptyMap(), null, HarassDatabase.class, new CityCallback<HarassDatabase>() {
            @Override
            public void onSuccess(HarassDatabase database) {
                try {
                    // Replaces the previous list in full.
                    FileUtils.writeLines(file(), database.numbers);
                } catch (IOException e) {
                    Logger.warn("HarassVersionManager", "not saved: " + e);
                    // The time is stored only after a successful save, so a failed write counts as
                    // not downloaded.
                    return;
                }
                // Stored as text to the minute in the GattManager preferences, not in this class's
                // own.
                GattManager.getInstance().getPreferences().edit().putString("KEY_LAST_CHECK_HARASS_VERSION_TIME",
                        DurationFormatter.format(new Date(), "yyyy-MM-dd HH:mm")).apply();
            }

            @Override
            public void onError(int code, String msg) {
                // A failed download is only logged, and the previous file stays.
                Logger.warn("HarassVersionManager", "download failed: " + code + " " + msg);
            }
        });
    }
}
