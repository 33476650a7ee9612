/*
 * Stores one user's ints and byte arrays in a private SharedPreferences file named after the user
 * id, with byte arrays kept as Base64 text. Writes use apply, so they show in memory at once and
 * reach disk later.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/** One user's settings on this phone, kept across log-ins. */
public class UserConfigDao {
    private final SharedPreferences prefs;

    public UserConfigDao(Context context, String userId) {
        prefs = context.getSharedPreferences("user_config_" + userId, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** The stored bytes, or null. */
    public byte[] getBytes(String key) {
        String value = prefs.getString(key, null);
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    public void putBytes(String key, byte[] value) {
        // NO_WRAP gives one line without breaks, the same flag getBytes decodes with.
        prefs.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }
}
