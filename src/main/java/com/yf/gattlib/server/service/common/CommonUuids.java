/*
 * Holds the 16-bit Client Characteristic Configuration UUID, 0x2902, in its full Bluetooth base
 * form.
 */
package com.yf.gattlib.server.service.common;

import java.util.UUID;

public class CommonUuids {

    public static class Descriptors {
        public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }
}
