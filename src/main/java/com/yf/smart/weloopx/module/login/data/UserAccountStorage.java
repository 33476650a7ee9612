/*
 * Keeps one user record as JSON under a single key in a private preferences file and reads it back
 * with Gson. When the stored record has no account, getUser fills in an empty one.
 */
package com.yf.smart.weloopx.module.login.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.lib.util.gson.GsonUtil;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;

/** The logged-in user kept on the phone between starts. */
public class UserAccountStorage {
    private static final String KEY_USER = "user";
    private final SharedPreferences prefs;

    public UserAccountStorage(Context context) {
        prefs = context.getSharedPreferences("user_account", Context.MODE_PRIVATE);
    }

    /** The stored user, or an empty one (no session) when nobody is logged in. */
    public UserReaderEntity getUser() {
        // With nothing stored, the default "{}" parses to a record with no fields set.
        UserReaderEntity user = GsonUtil.getGson().fromJson(prefs.getString(KEY_USER, "{}"), UserReaderEntity.class);
        if (user.getUserEntity() == null) {
            user.setUserEntity(new UserAccountEntity());
        }
        return user;
    }

    public UserAccountEntity getAccount() {
        return getUser().getUserEntity();
    }

    public void save(UserReaderEntity user) {
        prefs.edit().putString(KEY_USER, GsonUtil.getGson().toJson(user)).apply();
    }

    public void clear() {
        // Clears the whole file, not only the user key.
        prefs.edit().clear().apply();
    }
}
