/*
 * Holds a device's seven identity strings and a bit mask of the SettingKey values the device
 * supports. The constructor fills each string from the given array, and getDeviceModel matches the
 * model number against the known DeviceModel values.
 */
package com.yf.lib.bluetooth.command.common;

import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.device.DeviceModel;

/**
 * A device's identity, read when the protocol is installed (also the ANT control answer).
 */
public class DeviceInfo implements CommandResult {

    private final String modelNumber;
    private final String firmwareVersion;
    private final String softVersion;
    private final String hardwareModel;
    private final String serialNumber;
    private final String productId;
    private final String protocolVersion;
    private final int settingMask;

    public DeviceInfo(String[] fields, int settingMask) {
        // Missing fields become empty strings and fields past the seventh are ignored, so a
        // two-element array leaves hardwareModel through protocolVersion as "".
        String[] f = new String[7];
        for (int i = 0; i < f.length; i++) {
            f[i] = i < fields.length ? fields[i] : "";
        }
        modelNumber = f[0];
        firmwareVersion = f[1];
        softVersion = f[2];
        hardwareModel = f[3];
        serialNumber = f[4];
        productId = f[5];
        protocolVersion = f[6];
        this.settingMask = settingMask;
    }

    /**
     * The bit tested is the key's ordinal, so SettingLengthUnitSystem, ordinal 0, is supported
     * when the mask is odd, for example 1 or 3.
     */
    public boolean supports(SettingKey key) {
        return (settingMask & (1 << key.ordinal())) != 0;
    }

    /**
     * The model named by the model number, or null for a model this app does not know.
     */
    public DeviceModel getDeviceModel() {
        // The comparison ignores case and the first match in declaration order wins. An empty
        // model number matches only a model whose name is also empty.
        for (DeviceModel model : DeviceModel.values()) {
            if (model.getModel().equalsIgnoreCase(modelNumber)) {
                return model;
            }
        }
        return null;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getHardwareModel() {
        return hardwareModel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getProductId() {
        return productId;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" + modelNumber + ", " + firmwareVersion + ", " + softVersion + ", "
                + hardwareModel + ", " + serialNumber + ", " + productId + ", " + protocolVersion + '}';
    }
}
