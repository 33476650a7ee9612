package com.yf.smart.weloopx.event;

/** Whether a firmware upgrade is available for the watch. */
public class FirmwareUpgradeEvent {
    private final boolean canUpgradeFirmware;

    public FirmwareUpgradeEvent(boolean canUpgradeFirmware) {
        this.canUpgradeFirmware = canUpgradeFirmware;
    }

    /**
     * True when an upgrade can be offered. False tells receivers there is none.
     */
    public boolean isCanUpgradeFirmware() {
        return canUpgradeFirmware;
    }
}
