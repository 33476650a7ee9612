package com.yf.lib.sport.algorithms.datapackage;

import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.sport.ItemEntity;

import java.nio.ByteBuffer;
import java.util.List;

/** Packs heart rates or trust levels (one kind a list) into a block (item format of SportDataCollectionParser). */
public class ItemBlockPacker {

    public static BlockEntity pack(List<ItemEntity> items) {
        // 7 bytes per item: kind, u32 time, u16 value.
        ByteBuffer out = ByteBuffer.allocate(7 * items.size());
        for (ItemEntity item : items) {
            out.put((byte) item.getKind()).putInt((int) item.getTimestamp()).putShort((short) item.getValue());
        }
        // The type follows the first item's kind only; any kind other than heart rate becomes
        // trust level. An empty list throws.
        int type = items.get(0).getKind() == ItemEntity.KIND_HEART_RATE ? BlockEntity.TYPE_HEART_RATE : BlockEntity.TYPE_TRUST_LEVEL;
        return new BlockEntity(null, type, items.get(0).getTimestamp(), out.array());
    }
}
