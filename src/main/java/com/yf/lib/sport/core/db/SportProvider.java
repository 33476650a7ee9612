/*
 * Exposes the per-user sport tables through content URIs whose first path segment names the table
 * and second the user. Each call resolves the database and the table afresh from the URI, so one
 * provider serves every user's file.
 */
package com.yf.lib.sport.core.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/** Serves the tables of each user's sport database at the URIs of {@link ProviderUris}. */
public class SportProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private String table(Uri uri) {
        // The table name comes from the URI, so it is checked against SportDb.TABLES before it
        // reaches SQL; any other name throws IllegalArgumentException.
        String table = uri.getPathSegments().get(0);
        if (!SportDb.TABLES.contains(table)) {
            throw new IllegalArgumentException("unknown table " + uri);
        }
        return table;
    }

    private SQLiteDatabase db(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // With no user segment the empty id is used, which opens sport_.db.
        return SportDb.get(getContext(), segments.size() > 1 ? segments.get(1) : "");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db(uri).query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Conflicting rows are replaced; the URI passed in is returned as it is, not one naming
        // the new row.
        db(uri).insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = db(uri);
        // All rows go in one transaction: if an insert throws, endTransaction runs without
        // setTransactionSuccessful and every row is rolled back. The count returned is the number
        // of values given.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insertWithOnConflict(table(uri), null, value, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db(uri).delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db(uri).update(table(uri), values, selection, selectionArgs);
    }
}
