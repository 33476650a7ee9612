package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

/**
 * 抬手亮屏 and 强化震动 share one device value (bit 1 gesture light, bit 2 enhanced vibrate);
 * the option is the bit this command is about.
 */
public class GestureLightParam implements CommandPayload {

    public static final int OPTION_GESTURE_LIGHT = 1;
    public static final int OPTION_ENHANCED_VIBRATE = 2;

    private final byte value;
    private final int option;

    public GestureLightParam(boolean gestureLight, boolean enhancedVibrate) {
        this(gestureLight, enhancedVibrate, OPTION_GESTURE_LIGHT);
    }

    /**
     * Package-private so only classes here pick another option, as EnhancedVibrateParam does.
     */
    GestureLightParam(boolean gestureLight, boolean enhancedVibrate, int option) {
        // Both bits go in one byte: light only gives 1, vibrate only gives 2, both give 3.
        this.value = (byte) ((gestureLight ? OPTION_GESTURE_LIGHT : 0) | (enhancedVibrate ? OPTION_ENHANCED_VIBRATE : 0));
        this.option = option;
    }

    public byte getValue() {
        return value;
    }

    /**
     * The bit GestureLightResult.isEnabled tests against the value.
     */
    public int getOption() {
        return option;
    }

    @Override
    public String toString() {
        return "GestureLightParam{value=" + value + ", option=" + option + '}';
    }
}
