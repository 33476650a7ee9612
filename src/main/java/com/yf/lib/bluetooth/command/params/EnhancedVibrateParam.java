package com.yf.lib.bluetooth.command.params;

/**
 * 强化震动: the gesture-light value, asked about its enhanced-vibrate bit.
 */
public class EnhancedVibrateParam extends GestureLightParam {

    /**
     * Same byte as GestureLightParam, but the option is bit 2, so the answer is read for enhanced
     * vibrate.
     */
    public EnhancedVibrateParam(boolean gestureLight, boolean enhancedVibrate) {
        super(gestureLight, enhancedVibrate, OPTION_ENHANCED_VIBRATE);
    }
}
