package com.yf.lib.sport.core.db;

import android.content.Context;
import android.net.Uri;

/** content://{package}.sport/{table}/{userId}, served by {@link SportProvider}. */
public class ProviderUris {
    public static Uri build(Context context, String table, String userId) {
        // A null userId gives an empty last segment; SportProvider then falls back to the empty
        // user id.
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".sport")
                .appendPath(table).appendPath(userId == null ? "" : userId).build();
    }
}
