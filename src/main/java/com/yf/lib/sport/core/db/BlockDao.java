package com.yf.lib.sport.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yf.lib.sport.entities.BlockEntity;

/** Stored blocks, one per type and start time: saving again replaces the block. */
public class BlockDao {
    private final SQLiteDatabase db;

    BlockDao(SQLiteDatabase db) {
        this.db = db;
    }

    public void save(BlockEntity block) {
        ContentValues values = new ContentValues();
        values.put("uuid", block.getUuid());
        values.put("type", block.getType());
        values.put("start_time", block.getStartTimestampInSecond());
        values.put("block", block.getBlock());
        // Replaces on (type, start_time), so a second block of one type at the same start
        // overwrites the first, whatever its uuid.
        db.insertWithOnConflict("block", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The block of this type stored for the activity with this uuid, or null. */
    public BlockEntity query(String uuid, int type) {
        // Matches by uuid, not by the (type, start_time) key; if several rows match, the first one
        // is returned.
        try (Cursor c = db.query("block", null, "uuid = ? AND type = ?", new String[]{uuid, String.valueOf(type)},
                null, null, null)) {
            // No row gives null.
            return c.moveToFirst() ? new BlockEntity(uuid, type, c.getLong(c.getColumnIndexOrThrow("start_time")),
                    c.getBlob(c.getColumnIndexOrThrow("block"))) : null;
        }
    }
}
