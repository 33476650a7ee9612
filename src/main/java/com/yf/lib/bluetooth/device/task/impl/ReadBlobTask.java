package com.yf.lib.bluetooth.device.task.impl;

import java.io.ByteArrayOutputStream;

/**
 * Reads a file the watch holds, in chunks: READ [0x21][kind][offset(4)] is answered with
 * [total(4)][chunk]. The result is the whole file; progress is (bytes read, total).
 */
public class ReadBlobTask extends DeviceTask {

    public static final int CMD_READ = 0x21;
    public static final int KIND_SPORT = 1;
    public static final int KIND_GPS = 2;
    public static final int KIND_LOG = 3;
    /**
     * Per-minute records, 12 bytes each (big-endian): u32 timestamp (s), u16 steps, u16 distance,
     * u16 calories, u16 energy.
     */
    public static final int KIND_MINUTE = 4;

    private final int kind;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public ReadBlobTask(int kind) {
        this.kind = kind;
    }

    @Override
    protected void run() {
        // The offset is the byte count received so far, so each request continues where the last
        // chunk ended.
        request(TaskRunner.cat(new byte[]{CMD_READ, (byte) kind}, TaskRunner.le(received.size(), 4)));
    }

    @Override
    protected void onAnswer(byte[] payload) {
        // An answer under 4 bytes counts as total 0, which ends the read with what was already
        // received.
        int total = payload.length >= 4 ? TaskRunner.le(payload, 0, 4) : 0;
        if (payload.length > 4) {
            received.write(payload, 4, payload.length - 4);
        }
        progress(received.size(), total);
        // Stops when total is reached or a chunk comes back empty, so a watch that sends nothing
        // does not keep the loop going. Example: total 1000 in 240-byte chunks takes 5 requests.
        if (received.size() < total && payload.length > 4) {
            run();
        } else {
            finish(StopCode.success, received.toByteArray());
        }
    }
}
