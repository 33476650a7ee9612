package com.yf.gattlib.receiver;

import android.content.BroadcastReceiver;

/** A receiver registered through BroadcastProxy.registerCustomReceiver. */
public abstract class CustomReceiver extends BroadcastReceiver {
}
