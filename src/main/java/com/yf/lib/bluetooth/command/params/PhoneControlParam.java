package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

/**
 * 电话控制 sent by the watch during an incoming call.
 */
public class PhoneControlParam implements CommandPayload {

    /**
     * The two requests the watch can make about an incoming call.
     */
    public enum Action {
        reject,
        mute
    }

    private final Action action;

    public PhoneControlParam(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
