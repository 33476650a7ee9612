package com.yf.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    /** The app's version name from its package info, or "" when it can't be read. */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for the basic package info, which includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
