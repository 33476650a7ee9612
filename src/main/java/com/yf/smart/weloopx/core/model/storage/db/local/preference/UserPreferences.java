package com.yf.smart.weloopx.core.model.storage.db.local.preference;

import android.content.Context;

import com.yf.smart.weloopx.core.model.storage.db.dao.config.UserConfigDao;

/** One user's settings (the same store as UserConfigDao), by user id. */
public class UserPreferences extends UserConfigDao {

    private UserPreferences(Context context, String userId) {
        super(context, userId);
    }

    public static UserPreferences getInstance(Context context, String userId) {
        // A new object each call, yet all of them for one id read and write the same file.
        return new UserPreferences(context, userId);
    }
}
