/*
 * Keeps the laps of each activity in the lap table of the logged-in user's database and reads them
 * back with the stored activity. SportDataBlockPacker.saveDerivedData calls saveLaps, and
 * getSportDetail finds the activity by its start time, then its laps by the stored uuid.
 */
package com.yf.lib.sport.detail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yf.lib.sport.core.db.DbManager;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.SportDetailEntity;

import java.util.ArrayList;
import java.util.List;

/** The detail rows (laps) saved for each stored activity. */
public class SportDetailRepository {
    private static final SportDetailRepository INSTANCE = new SportDetailRepository();

    public static SportDetailRepository getInstance() {
        return INSTANCE;
    }

    public void saveLaps(String uuid, List<LapSpeedEntity> laps) {
        SQLiteDatabase db = DbManager.getDatabase();
        db.beginTransaction();
        try {
            // Deleting the old laps first makes saving a replace, and the transaction leaves the
            // old laps in place if an insert fails part way. Example: saving 3 laps over 5 leaves
            // idx 0, 1 and 2 only.
            db.delete("lap", "uuid = ?", new String[]{uuid});
            for (int i = 0; i < laps.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("uuid", uuid);
                // The index is the list position, matching the (uuid, idx) primary key.
                values.put("idx", i);
                values.put("duration", laps.get(i).getDurationInSecond());
                values.put("shake_count", laps.get(i).getShakeCount());
                db.insert("lap", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored activity that started with the given one, and its laps; null if none is stored. */
    public SportDetailEntity getSportDetail(ActivityEntity activity, short sportType) {
        // Looked up by start time rather than by the given activity's uuid, so the laps are read
        // under the stored uuid.
        ActivityEntity stored = DbManager.getActivityDao().queryByStartTime(activity.getStartTimestampInSecond());
        if (stored == null) {
            return null;
        }
        List<LapSpeedEntity> laps = new ArrayList<>();
        // Sorted by idx so the laps come back in saved order; columns are read by position, 0
        // duration and 1 shake_count.
        try (Cursor c = DbManager.getDatabase().query("lap", new String[]{"duration", "shake_count"}, "uuid = ?",
                new String[]{stored.getUuid()}, null, null, "idx")) {
            while (c.moveToNext()) {
                laps.add(new LapSpeedEntity(c.getInt(0), c.getInt(1)));
            }
        }
        return new SportDetailEntity(stored, laps);
    }
}
