/*
 * Writes track points as the GPS block that SportDataCollectionParser reads back, 13 bytes a
 * point; the block takes the first point's time, so the list must not be empty.
 */
package com.yf.lib.sport.algorithms.datapackage;

import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.sport.GpsItemEntity;

import java.nio.ByteBuffer;
import java.util.List;

/** Packs track points into a GPS block (item format of SportDataCollectionParser). */
public class GpsBlockPacker {

    public static BlockEntity pack(List<GpsItemEntity> items) {
        ByteBuffer out = ByteBuffer.allocate(13 * items.size());
        for (GpsItemEntity item : items) {
            out.put((byte) 1).putInt((int) item.getTimestamp());
            // Coordinates go as micro-degrees, e.g. latitude 31.2345678 becomes 31234568.
            out.putInt((int) Math.round(item.getLatitude() * 1e6)).putInt((int) Math.round(item.getLongitude() * 1e6));
        }
        return new BlockEntity(null, BlockEntity.TYPE_GPS, items.get(0).getTimestamp(), out.array());
    }
}
