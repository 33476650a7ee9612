/*
 * Converts between one W4 byte block and a W4SportDataEntity using ByteBuffer's default big-endian
 * order. unpack checks the magic and minimum length and reads the 30-byte head. It then rejects a
 * block whose declared length exceeds the given bytes or is too short for its laps, and only then
 * reads the laps. pack writes the same layout from an activity and a lap list.
 */
package com.yf.lib.w4.sport;

import com.yf.lib.sport.entities.daily.LapSpeedEntity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Reads and writes one W4 block; the layout is described in {@link W4Parser}. */
public class W4SportDataPackage {
    /**
     * The fixed head is 2 magic bytes, 2 length bytes, 2 mode bytes, five u32 fields and two u16
     * counts, 30 bytes in all.
     */
    static final int HEAD_LENGTH = 30;

    /** Returns null when the buffer is not a whole W4 block. */
    public static W4SportDataEntity unpack(byte[] buf, int offset, int length, Object extra) {
        if (buf == null || length < HEAD_LENGTH || buf[offset] != 'W' || buf[offset + 1] != '4') {
            return null;
        }
        // Starts just after the magic, so the first read is the length field; the buffer's limit
        // is offset plus length.
        ByteBuffer in = ByteBuffer.wrap(buf, offset + 2, length - 2);
        int blockLength = in.getShort() & 0xFFFF;
        W4ActivityEntity activity = new W4ActivityEntity();
        activity.setMode(in.get() & 0xFF);
        activity.setSubMode(in.get() & 0xFF);
        // The mask keeps start and end unsigned, e.g. four 0xFF bytes give 4294967295 rather than
        // -1.
        activity.setStartTimestampInSecond(in.getInt() & 0xFFFFFFFFL);
        activity.setEndTimestampInSecond(in.getInt() & 0xFFFFFFFFL);
        activity.setSportDurationInSecond(in.getInt());
        activity.setDistance(in.getInt());
        activity.setCalorie(in.getInt());
        activity.setGroupCount(in.getShort() & 0xFFFF);
        activity.setLapCount(in.getShort() & 0xFFFF);
        // For example, 3 laps need at least 30 + 12 = 42 bytes, so a declared length of 40 returns
        // null before any lap is read.
        if (blockLength > length || blockLength < HEAD_LENGTH + 4 * activity.getLapCount()) {
            return null;
        }
        List<LapSpeedEntity> laps = new ArrayList<>();
        for (int i = 0; i < activity.getLapCount(); i++) {
            laps.add(new LapSpeedEntity(in.getShort() & 0xFFFF, in.getShort() & 0xFFFF));
        }
        return new W4SportDataEntity(activity, laps);
    }

    /** Builds the W4 block of an activity and its laps (the lap count written is the laps' size). */
    public static byte[] pack(W4ActivityEntity activity, List<LapSpeedEntity> laps) {
        // The capacity is also the length written next, e.g. 2 laps give 30 + 8 = 38.
        ByteBuffer out = ByteBuffer.allocate(HEAD_LENGTH + 4 * laps.size());
        out.put((byte) 'W').put((byte) '4').putShort((short) out.capacity());
        out.put((byte) activity.getMode()).put((byte) activity.getSubMode());
        out.putInt((int) activity.getStartTimestampInSecond()).putInt((int) activity.getEndTimestampInSecond());
        out.putInt(activity.getSportDurationInSecond()).putInt(activity.getDistance()).putInt(activity.getCalorie());
        out.putShort((short) activity.getGroupCount()).putShort((short) laps.size());
        for (LapSpeedEntity lap : laps) {
            out.putShort((short) lap.getDurationInSecond()).putShort((short) lap.getShakeCount());
        }
        return out.array();
    }
}
