package com.yf.lib.ui;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;

/** Window look shared by the screens. */
public class UiUtils {

    /** Colours the status bar with the theme's colorPrimaryDark. */
    public static void apply(Activity activity) {
        TypedValue value = new TypedValue();
        // setStatusBarColor exists from API 21; below that, or when the theme lacks the attribute,
        // nothing changes.
        if (Build.VERSION.SDK_INT >= 21 && activity.getTheme().resolveAttribute(
                android.support.v7.appcompat.R.attr.colorPrimaryDark, value, true)) {
            activity.getWindow().setStatusBarColor(value.data);
        }
    }
}
