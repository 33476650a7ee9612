package com.yf.gattlib.server.service.ancs.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.yf.gattlib.server.service.AncsCallback;
import com.yf.gattlib.server.service.ancs.AncsServiceController;
import com.yf.gattlib.server.service.ancs.AncsUuids;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Answers the ANCS client's Control Point commands. Get Notification Attributes
 * [0][uid(4, LE)]{attribute id[, max length(2, LE) for title, subtitle, message]} is answered on the
 * Data Source with [0][uid]{attribute id, length(2, LE), UTF-8 value}; other commands are refused
 * with the ANCS error codes in the write response.
 */
public class ControlPointCallback implements AncsCallback {

    private static final int ERROR_UNKNOWN_COMMAND = 0xA0;
    private static final int ERROR_INVALID_COMMAND = 0xA1;
    private static final int ERROR_INVALID_PARAMETER = 0xA2;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final AncsServiceController controller;

    public ControlPointCallback(AncsServiceController controller) {
        this.controller = controller;
    }

    /**
     * Nothing to prepare: the answers come from the notifications the controller keeps.
     */
    @Override
    public void onStart() {
    }

    /**
     * A read of the Control Point: it is written only.
     */
    @Override
    public void onCharacteristicWrite(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        controller.sendResponse(device, requestId, BluetoothGatt.GATT_READ_NOT_PERMITTED, null);
    }

    @Override
    public void onNotificationReceived(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                       boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // The Data Source answer, if any, is sent before the write response.
        int status = answer(device, value);
        if (responseNeeded) {
            // On success the response echoes the command; error responses carry no value.
            controller.sendResponse(device, requestId, status, status == BluetoothGatt.GATT_SUCCESS ? value : null);
        }
    }

    private int answer(BluetoothDevice device, byte[] command) {
        // Only command id 0, Get Notification Attributes, is handled; null or empty writes count
        // as unknown.
        if (command == null || command.length == 0 || command[0] != 0) {
            return ERROR_UNKNOWN_COMMAND;
        }
        // Six bytes is the minimum: the command id, the 4-byte uid and one attribute id.
        if (command.length < 6) {
            return ERROR_INVALID_COMMAND;
        }
        // The uid is little-endian, e.g. 01 02 00 00 is 513.
        String[] attributes = controller.getNotification((command[1] & 0xFF) | (command[2] & 0xFF) << 8
                | (command[3] & 0xFF) << 16 | (command[4] & 0xFF) << 24);
        if (attributes == null) {
            return ERROR_INVALID_PARAMETER;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The answer starts with the command id and uid copied from the request.
        out.write(command, 0, 5);
        for (int i = 5; i < command.length; i++) {
            int id = command[i] & 0xFF;
            // Ids past the kept attributes (above 3) answer with an empty value.
            byte[] text = id < attributes.length ? attributes[id].getBytes(UTF8) : new byte[0];
            if (id >= 1 && id <= 3) {
                // Title, subtitle and message need a 2-byte max length after the id. A truncated
                // request is invalid and nothing is sent.
                if (i + 2 >= command.length) {
                    return ERROR_INVALID_COMMAND;
                }
                // The max length is little-endian, e.g. 10 00 caps at 16 bytes, and 0 gives an
                // empty value. The cut may split a UTF-8 character.
                text = Arrays.copyOf(text, Math.min(text.length, (command[i + 1] & 0xFF) | (command[i + 2] & 0xFF) << 8));
                i += 2;
            }
            out.write(id);
            // write(int) keeps the low 8 bits, so a length of 300 goes out as 2C 01.
            out.write(text.length);
            out.write(text.length >> 8);
            out.write(text, 0, text.length);
        }
        // One notification carries the whole answer.
        controller.notify(device, AncsUuids.Characteristics.DATA_SOURCE_UUID, out.toByteArray());
        return BluetoothGatt.GATT_SUCCESS;
    }
}
