/*
 * Immutable payload wrapping one music remote key from the watch: play/pause, next, previous or an
 * info request.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.type.MusicControl;

public class MusicParam implements CommandPayload {

    private final MusicControl control;

    public MusicParam(MusicControl control) {
        this.control = control;
    }

    public MusicControl getControl() {
        return control;
    }
}
