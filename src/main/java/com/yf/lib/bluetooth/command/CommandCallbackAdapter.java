/*
 * Gives empty onStart and onProgress so that subclasses need to implement only onComplete.
 */
package com.yf.lib.bluetooth.command;

/**
 * 回调函数适配器
 */

public abstract class CommandCallbackAdapter implements CommandCallback {


    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(long offset, long total) {

    }
}
