package com.yf.lib.sport.algorithms.dataparser;

import com.yf.lib.sport.entities.sport.GpsItemEntity;
import com.yf.lib.sport.entities.sport.ItemEntity;
import com.yf.lib.sport.entities.sport.SportDataCollection;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the track data of the watch (GPS, dynamic heart rate, trust level), and the stored track
 * blocks, which hold the same items. Format (big-endian): items back to back, each
 * <pre>
 *  u8 kind, u32 time (s, UTC), then
 *  kind 1 GPS: i32 latitude x 1e6, i32 longitude x 1e6
 *  kind 2 dynamic heart rate: u16 bpm;   kind 3 trust level: u16 level
 * </pre>
 * GpsBlockPacker and ItemBlockPacker write it. Data cut short or of an unknown kind throws.
 */
public class SportDataCollectionParser {

    public static SportDataCollection parse(byte[] data, int offset, int length) {
        List<GpsItemEntity> gps = new ArrayList<>();
        List<ItemEntity> heartRates = new ArrayList<>();
        List<ItemEntity> trustLevels = new ArrayList<>();
        // The buffer's position starts at offset and stays an index into the whole array.
        ByteBuffer in = ByteBuffer.wrap(data, offset, length);
        while (in.hasRemaining()) {
            // get() is signed, so a kind byte over 127 reads negative and lands in the unknown
            // branch.
            int kind = in.get();
            // Masked to u32: bytes FF FF FF FF give 4294967295, not -1.
            long time = in.getInt() & 0xFFFFFFFFL;
            // Heart rate and trust level read a u16 masked with 0xFFFF, so FFFF gives 65535. An
            // item cut short throws BufferUnderflowException.
            if (kind == 1) {
                gps.add(new GpsItemEntity(time, in.getInt() / 1e6, in.getInt() / 1e6));
            } else if (kind == ItemEntity.KIND_HEART_RATE || kind == ItemEntity.KIND_TRUST_LEVEL) {
                (kind == ItemEntity.KIND_HEART_RATE ? heartRates : trustLevels).add(new ItemEntity(kind, time, in.getShort() & 0xFFFF));
            } else {
                // Kind and time are 5 bytes, so position - 5 is the item's index in data.
                throw new IllegalArgumentException("unknown sport item " + kind + " at " + (in.position() - 5));
            }
        }
        // A kind with no items gives null, not an empty list.
        return new SportDataCollection(gps.isEmpty() ? null : gps, heartRates.isEmpty() ? null : heartRates,
                trustLevels.isEmpty() ? null : trustLevels);
    }
}
