package com.yf.lib.util.db;

import android.database.Cursor;

/** The one query helper: opens the cursor, reads it and always closes it. */
public class DbUtils {

    /** Returns defaultValue when the source gives no cursor. */
    public static <T> T query(T defaultValue, CursorSource source, CursorReader<T> reader) {
        Cursor cursor = source.onGetCursor();
        if (cursor == null) {
            return defaultValue;
        }
        try {
            return reader.onRead(cursor, defaultValue);
        } finally {
            cursor.close();
        }
    }
}
