/*
 * Immutable result echoing the sound switch, vibration switch and level the device holds; toString
 * prints all three for logs.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;

public class SoundsVibrationResult implements CommandResult {

    private final boolean sound;
    private final boolean vibration;
    private final int level;

    public SoundsVibrationResult(boolean sound, boolean vibration, int level) {
        this.sound = sound;
        this.vibration = vibration;
        this.level = level;
    }

    @Override
    public String toString() {
        return "SoundsVibrationResult{" + sound + ", " + vibration + ", " + level + '}';
    }
}
