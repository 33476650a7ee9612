/*
 * Opens one SQLite helper per user id, kept for the life of the process, and creates the four
 * tables in a new database. DbManager and SportProvider both get their database through get.
 */
package com.yf.lib.sport.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The sport database of one user, with its schema. */
public class SportDb extends SQLiteOpenHelper {
    /**
     * SportProvider accepts only these table names.
     */
    static final List<String> TABLES = Arrays.asList("activity", "block", "lap", "table_w4minute");
    /**
     * The UNIQUE start_time of activity and the unique (type, start_time) of block make
     * replace-on-conflict inserts overwrite earlier rows; lap rows are keyed by activity uuid and
     * position.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE activity (uuid TEXT, label_id TEXT, mode INTEGER, sub_mode INTEGER,"
                    + " start_time INTEGER UNIQUE, end_time INTEGER, duration INTEGER, distance INTEGER,"
                    + " calorie INTEGER, group_count INTEGER, lap_count INTEGER, uploaded INTEGER)",
            "CREATE TABLE block (uuid TEXT, type INTEGER, start_time INTEGER, block BLOB, UNIQUE (type, start_time))",
            "CREATE TABLE lap (uuid TEXT, idx INTEGER, duration INTEGER, shake_count INTEGER, PRIMARY KEY (uuid, idx))",
            "CREATE TABLE table_w4minute (timestamp INTEGER PRIMARY KEY, calorie INTEGER, distance INTEGER,"
                    + " energe INTEGER, step INTEGER)",
    };
    private static final Map<String, SportDb> DBS = new HashMap<>();

    private SportDb(Context context, String userId) {
        // Each user has a file of their own, e.g. sport_42.db.
        super(context, "sport_" + userId + ".db", null, 1);
    }

    public static synchronized SQLiteDatabase get(Context context, String userId) {
        SportDb db = DBS.get(userId);
        if (db == null) {
            // The cached helper keeps the application context rather than the caller's, which may
            // be an activity.
            db = new SportDb(context.getApplicationContext(), userId);
            DBS.put(userId, db);
        }
        // The first call for a user creates the file and runs onCreate.
        return db.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
