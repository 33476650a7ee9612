package com.yf.lib.sport.algorithms.dataparser;

import com.yf.lib.sport.entities.daily.ActivityEntity;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Headed sport data, the form of a sport detail file from the server (big-endian):
 * 'S' 'D', u16 count, then count x (u32 start time of the activity (s), its W4 block).
 */
public class SportDataHeadPacker {

    public static byte[] pack(List<ActivityEntity> activities, List<byte[]> blocks) {
        // 4 bytes for 'S', 'D' and the count, plus 4 per block for its start time.
        int length = 4;
        for (byte[] block : blocks) {
            length += 4 + block.length;
        }
        ByteBuffer out = ByteBuffer.allocate(length);
        out.put((byte) 'S').put((byte) 'D').putShort((short) blocks.size());
        // Activities and blocks pair by index, so activities needs at least as many entries.
        for (int i = 0; i < blocks.size(); i++) {
            out.putInt((int) activities.get(i).getStartTimestampInSecond()).put(blocks.get(i));
        }
        return out.array();
    }

    /**
     * The W4 block of the activity started at startSeconds: from headed data, or the data itself
     * when it has no head. Null when headed data holds no such activity or is cut short.
     */
    public static byte[] unpack(byte[] data, long startSeconds) {
        // Under 4 bytes or no 'S' 'D' means no head: the same array is returned.
        if (data.length < 4 || data[0] != 'S' || data[1] != 'D') {
            return data;
        }
        // Position starts at 2 and indexes the whole array, so offsets below are absolute.
        ByteBuffer in = ByteBuffer.wrap(data, 2, data.length - 2);
        int count = in.getShort() & 0xFFFF;
        // 8 covers the u32 start and the block's first 4 bytes, which hold its length.
        for (int i = 0; i < count && in.remaining() >= 8; i++) {
            long start = in.getInt() & 0xFFFFFFFFL;
            int offset = in.position();
            // The block's length is the u16 at its bytes 2-3 and counts the whole block; e.g. 00
            // 20 means 32 bytes. The absolute get leaves the position unchanged.
            int length = in.getShort(offset + 2) & 0xFFFF;
            // A block running past the data means cut short: null, never a partial copy.
            if (offset + length > data.length) {
                return null;
            }
            // The first block with this start time wins; later duplicates are never reached.
            if (start == startSeconds) {
                return Arrays.copyOfRange(data, offset, offset + length);
            }
            in.position(offset + length);
        }
        return null;
    }
}
