package com.yf.lib.bluetooth.command.entity;

/**
 * 佩戴模式: the hand the watch is worn on, with a landscape or vertical screen.
 */
public enum WearMode {
    leftHand,
    rightHand,
    /**
     * Vertical-screen counterparts of the two modes above.
     */
    verticalLeftHand,
    verticalRightHand
}
