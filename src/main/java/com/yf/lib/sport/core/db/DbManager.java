package com.yf.lib.sport.core.db;

import android.database.sqlite.SQLiteDatabase;

import com.yf.lib.sport.sdk.SportSdk;

/** The DAOs of the logged-in user's sport database (see {@link SportSdk#init}). */
public class DbManager {

    public static SQLiteDatabase getDatabase() {
        // Goes through SportDb's per-user cache, so repeated calls return the open database.
        return SportDb.get(SportSdk.getInstance().getContext(), SportSdk.getInstance().getUserId());
    }

    public static ActivityDao getActivityDao() {
        // A new DAO per call; it holds only the database.
        return new ActivityDao(getDatabase());
    }

    public static BlockDao getBlockDao() {
        return new BlockDao(getDatabase());
    }
}
