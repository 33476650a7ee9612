/*
 * Keeps the white list in one SQLite table with the package name as primary key, so each package
 * appears at most once. Every static method opens the database through db(), which needs
 * GattManager.init to have run so that a context exists.
 */
package com.yf.gattlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yf.gattlib.manager.GattManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification white list, kept in a table: the packages whose notifications go to the watch.
 */
public class WhiteApp {

    private static final String TABLE = "white_app";
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    public String pkg;

    /**
     * The helper is built again whenever GattManager's context object differs from the one it was
     * built with. The schema is version 1 and onUpgrade does nothing.
     */
    private static synchronized SQLiteDatabase db() {
        Context context = GattManager.getInstance().getContext();
        if (helper == null || helperContext != context) {
            helperContext = context;
            helper = new SQLiteOpenHelper(context, "gattlib.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (pkg TEXT PRIMARY KEY)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /**
     * Reads every row into a new WhiteApp; an empty table gives an empty list, and the cursor is
     * closed by try-with-resources.
     */
    public static List<WhiteApp> obtainAllWhiteApp() {
        List<WhiteApp> apps = new ArrayList<>();
        try (Cursor cursor = db().query(TABLE, new String[]{"pkg"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                WhiteApp app = new WhiteApp();
                app.pkg = cursor.getString(0);
                apps.add(app);
            }
        }
        return apps;
    }

    public static boolean isWhiteApp(String pkg) {
        // The package must match exactly; the result is true only when at least one row exists.
        try (Cursor cursor = db().query(TABLE, null, "pkg = ?", new String[]{pkg}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    public static void addWhiteApp(String pkg) {
        ContentValues values = new ContentValues();
        values.put("pkg", pkg);
        // CONFLICT_IGNORE makes adding a package that is already listed a silent no-op rather than
        // an error.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static void removeWhiteApp(String pkg) {
        // Removing a package that is not listed deletes nothing.
        db().delete(TABLE, "pkg = ?", new String[]{pkg});
    }
}
