package com.yf.lib.util.db;

import android.database.Cursor;

/** Opens the cursor of a query; may return null. */
public interface CursorSource {
    /**
     * Null means no result; DbUtils then returns the default without calling the reader.
     */
    Cursor onGetCursor();
}
