package com.yf.lib.util.db;

import android.database.Cursor;
import android.support.annotation.NonNull;

/** Reads the rows of an open cursor into a result, starting from the query's default value. */
public interface CursorReader<T> {
    /**
     * The caller closes the cursor after onRead returns; the reader need not.
     */
    T onRead(@NonNull Cursor cursor, T defaultValue);
}
