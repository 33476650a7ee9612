package com.yf.lib.call;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

import com.yf.lib.log.Logger;

/**
 * Acts on the phone's calls for the watch.
 */
public class CallHelper {

    /**
     * Rejects the ringing call (or ends the current one); needs ANSWER_PHONE_CALLS.
     */
    public static void rejectCall(Context context) {
        // TelecomManager.endCall exists from Android 9 (API 28); older versions only log.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Logger.warn("CallHelper", "rejecting a call needs Android 9");
            return;
        }
        // Without ANSWER_PHONE_CALLS granted, endCall throws SecurityException, which is logged
        // and not passed on.
        try {
            ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
        } catch (SecurityException e) {
            Logger.warn("CallHelper", "no permission to reject the call");
        }
    }
}
