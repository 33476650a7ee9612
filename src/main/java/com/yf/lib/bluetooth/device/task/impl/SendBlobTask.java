/*
 * Uploads a byte array to the watch chunk by chunk. Each run sends the chunk that starts at
 * offset; each answer moves offset past that chunk and reports progress; the task finishes once
 * offset reaches the data length. The data is cloned at construction, and a nonzero starting
 * offset resumes a partial upload.
 */
package com.yf.lib.bluetooth.device.task.impl;

import java.util.Arrays;

/**
 * Sends a file in chunks, each acknowledged: SEND [0x20][kind][index][offset(4)][total(4)][chunk].
 * The watch keeps what it received; progress is (bytes sent, total).
 */
public class SendBlobTask extends DeviceTask {

    public static final int CMD_SEND = 0x20;
    public static final int KIND_EPO = 1;
    public static final int KIND_MY_CARD = 2;
    public static final int KIND_WEATHER_24H = 3;
    public static final int KIND_FIRMWARE = 4;
    public static final int KIND_FIRMWARE_COROS = 5;
    public static final int KIND_WATCH_FACE = 6;
    public static final int KIND_FONT = 7;
    /**
     * The bytes before the chunk: command, kind and index (3), then offset (4) and total (4).
     */
    private static final int HEADER = 11;

    private final int kind;
    private final int index;
    private final byte[] data;
    private int offset;
    private int sending;

    /**
     * index names the file among those of its kind (a watch face id), offset where to resume.
     */
    public SendBlobTask(int kind, int index, byte[] data, int offset) {
        this.kind = kind;
        this.index = index;
        this.data = data.clone();
        // The offset is clamped into [0, data.length]. For example, -5 becomes 0, and an offset at
        // the end makes the first answer finish the task.
        this.offset = Math.min(Math.max(offset, 0), data.length);
    }

    public static SendBlobTask epoData(byte[] data, int offset, byte[] extra) {
        // When extra is given, it is appended after the EPO data and the two are sent as one file.
        return new SendBlobTask(KIND_EPO, 0, extra == null ? data : TaskRunner.cat(data, extra), offset);
    }

    public static SendBlobTask myCard(byte[] data, int offset) {
        return new SendBlobTask(KIND_MY_CARD, 0, data, offset);
    }

    public static SendBlobTask weather24H(byte[] data, int offset) {
        return new SendBlobTask(KIND_WEATHER_24H, 0, data, offset);
    }

    @Override
    protected void run() {
        // The chunk is the runner's mtu less 3 and less the 11-byte header, or whatever remains if
        // that is smaller; an mtu of 23 gives 23 - 3 - 11 = 9 bytes. sending is kept so that
        // onAnswer advances offset by exactly the bytes sent.
        sending = Math.min(runner.mtu - 3 - HEADER, data.length - offset);
        request(TaskRunner.cat(new byte[]{CMD_SEND, (byte) kind, (byte) index}, TaskRunner.le(offset, 4),
                TaskRunner.le(data.length, 4), Arrays.copyOfRange(data, offset, offset + sending)));
    }

    @Override
    protected void onAnswer(byte[] payload) {
        offset += sending;
        progress(offset, data.length);
        if (offset < data.length) {
            run();
        } else {
            finish(StopCode.success, null);
        }
    }
}
