package com.yf.smart.weloopx.core.model.device;

import com.yf.lib.bluetooth.command.Command;

/** Told each command the watch sends by itself (find phone, camera, music...). */
public interface DeviceCommandListener {
    /**
     * Every registered listener is called for each command the device registry reports.
     */
    void onCommand(Command command);
}
