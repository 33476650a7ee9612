/*
 * Immutable payload for the sound and vibration setting: two switches and an integer level, all
 * fixed at construction. SoundsVibrationResult carries the same three values back.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

public class SoundsVibrationParam implements CommandPayload {

    private final boolean sound;
    private final boolean vibration;
    private final int level;

    public SoundsVibrationParam(boolean sound, boolean vibration, int level) {
        this.sound = sound;
        this.vibration = vibration;
        this.level = level;
    }

    public boolean getSound() {
        return sound;
    }

    public boolean getVibration() {
        return vibration;
    }

    public int getLevel() {
        return level;
    }
}
