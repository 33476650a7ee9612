package com.yf.smart.weloopx.util;

import android.content.Context;

import com.yf.smart.weloopx.R;

/** The text shown for an error code. */
public class ErrorMessageUtil {

    /**
     * The app's own text for the codes it knows (1013: the login is no longer valid), else the
     * given message; the given message also when there is no context.
     */
    public static String getMessage(Context context, int code, String message) {
        if (context != null && code == 1013) {
            return context.getString(R.string.error_login_invalid);
        }
        return message;
    }
}
