/*
 * Saves and reads rows of the activity table, turning an ActivityEntity into columns and back.
 * Every read goes through one query helper, which orders rows by start time. Because start_time is
 * UNIQUE in the schema, the replace-on-conflict insert makes the start time the row's key.
 */
package com.yf.lib.sport.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yf.lib.sport.entities.daily.ActivityEntity;

import java.util.ArrayList;
import java.util.List;

/** Activities, one per start time: saving one with a known start time replaces it. */
public class ActivityDao {
    private final SQLiteDatabase db;

    /**
     * Package-private; DbManager builds it with the logged-in user's database.
     */
    ActivityDao(SQLiteDatabase db) {
        this.db = db;
    }

    /** uploaded: the record is already on the server (it came from there). */
    public void save(ActivityEntity activity, boolean uploaded) {
        ContentValues values = new ContentValues();
        values.put("uuid", activity.getUuid());
        values.put("label_id", activity.getLabelId());
        values.put("mode", activity.getMode());
        values.put("sub_mode", activity.getSubMode());
        values.put("start_time", activity.getStartTimestampInSecond());
        values.put("end_time", activity.getEndTimestampInSecond());
        values.put("duration", activity.getSportDurationInSecond());
        values.put("distance", activity.getDistance());
        values.put("calorie", activity.getCalorie());
        values.put("group_count", activity.getGroupCount());
        values.put("lap_count", activity.getLapCount());
        values.put("uploaded", uploaded ? 1 : 0);
        // A row with the same start time is deleted and the new one inserted, so uuid, label and
        // the uploaded flag all take the new values.
        db.insertWithOnConflict("activity", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ActivityEntity queryByStartTime(long startSeconds) {
        // At most one row matches, as start times are unique.
        List<ActivityEntity> list = query("start_time = ?", String.valueOf(startSeconds));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The activities started in [startSeconds, endSeconds), e.g. one day, by start time. */
    public List<ActivityEntity> queryByRange(long startSeconds, long endSeconds) {
        // Half-open bounds: with 86400 and 172800, an activity at 86400 is included and one at
        // 172800 is not.
        return query("start_time >= ? AND start_time < ?", String.valueOf(startSeconds), String.valueOf(endSeconds));
    }

    /** The activities not yet on the server, by start time. */
    public List<ActivityEntity> queryNotUploaded() {
        // save stores the flag as 1 or 0.
        return query("uploaded = ?", "0");
    }

    private List<ActivityEntity> query(String where, String... args) {
        List<ActivityEntity> list = new ArrayList<>();
        // try-with-resources closes the cursor even when a column lookup throws.
        try (Cursor c = db.query("activity", null, where, args, null, null, "start_time")) {
            while (c.moveToNext()) {
                ActivityEntity a = new ActivityEntity();
                // Columns are found by name and getColumnIndexOrThrow throws if one is missing;
                // the uploaded column is not read back into the entity.
                a.setUuid(c.getString(c.getColumnIndexOrThrow("uuid")));
                a.setLabelId(c.getString(c.getColumnIndexOrThrow("label_id")));
                a.setMode(c.getInt(c.getColumnIndexOrThrow("mode")));
                a.setSubMode(c.getInt(c.getColumnIndexOrThrow("sub_mode")));
                a.setStartTimestampInSecond(c.getLong(c.getColumnIndexOrThrow("start_time")));
                a.setEndTimestampInSecond(c.getLong(c.getColumnIndexOrThrow("end_time")));
                a.setSportDurationInSecond(c.getInt(c.getColumnIndexOrThrow("duration")));
                a.setDistance(c.getInt(c.getColumnIndexOrThrow("distance")));
                a.setCalorie(c.getInt(c.getColumnIndexOrThrow("calorie")));
                a.setGroupCount(c.getInt(c.getColumnIndexOrThrow("group_count")));
                a.setLapCount(c.getInt(c.getColumnIndexOrThrow("lap_count")));
                list.add(a);
            }
        }
        return list;
    }
}
