package com.yf.smart.weloopx.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The values the manifest gives the application in its meta-data. */
public class MetaDataUtils {

    /** The value under key, or null when the manifest has none. */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // getString gives null for a non-string value, such as a number the manifest stores as
            // an int.
            return data == null ? null : data.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
