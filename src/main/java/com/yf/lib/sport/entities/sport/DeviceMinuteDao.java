/*
 * Stores and reads per-minute device records (timestamp, calorie, distance, energe, step) in a
 * per-user table through a ContentResolver. Saving sorts the list by timestamp, deletes every
 * stored row within the list's first-to-last timestamp range, then bulk-inserts the list, so the
 * list replaces that whole range. Reading returns rows in a half-open timestamp range in ascending
 * order. writeTo and read map the same five columns in both directions.
 */
package com.yf.lib.sport.entities.sport;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.core.db.ProviderUris;
import com.yf.lib.util.db.CursorReader;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.DbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceMinuteDao {
    private final String TAG = "DeviceMinuteDao";
    private static final String SQL_BETWEEN_TIMESTAMP_SAVE = "timestamp between ? and ?";
    private static final String SQL_BETWEEN_TIMESTAMP_GET = "timestamp >= ? and timestamp < ?";

    private Context context;
    private ContentResolver contentResolver;
    private String userId;

    public DeviceMinuteDao(Context context, String userId) {
        this.context = context;
        contentResolver = context.getContentResolver();
        this.userId = userId;
    }

    /**
     * Builds the provider URI for the table_w4minute table of this DAO's userId each time it is
     * called.
     */
    public Uri getUri() {
        return ProviderUris.build(context, "table_w4minute", userId);
    }

    public void saveDeviceMinuteEntities(List<DeviceMinuteEntity> deviceMinuteEntities) {
        if(deviceMinuteEntities != null && deviceMinuteEntities.size() != 0) {
            // Sorting changes the caller's list in place; ascending order puts the smallest
            // timestamp at index 0 and the largest at the end, which sets the delete range.
            Collections.sort(deviceMinuteEntities, new Comparator<DeviceMinuteEntity>() {
                @Override
                public int compare(DeviceMinuteEntity lhs, DeviceMinuteEntity rhs) {
                    if (lhs.getTimestamp() > rhs.getTimestamp()) {
                        return 1;
                    } else if (lhs.getTimestamp() == rhs.getTimestamp()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });

            long startSeconds = deviceMinuteEntities.get(0).getTimestamp();
            long endSeconds = deviceMinuteEntities.get(deviceMinuteEntities.size() - 1).getTimestamp();

            Logger.w(TAG, "saveDeviceMinuteEntities startSeconds=" + startSeconds +" - endSeconds=" + endSeconds);

            String[] selectionArgs = new String[]{startSeconds + "", endSeconds + ""};
            // between is inclusive at both ends: for entities at 60, 120 and 180, stored rows 60
            // through 180 are deleted, including one at 90 that the list lacks.
            contentResolver.delete(getUri(), SQL_BETWEEN_TIMESTAMP_SAVE, selectionArgs);

            // One ContentValues per entity keeps the list's sorted order in the bulk insert.
            ContentValues[] valuesArray = new ContentValues[deviceMinuteEntities.size()];
            for (int i = 0; i < deviceMinuteEntities.size(); ++i) {
                ContentValues values = new ContentValues();
                writeTo(values, deviceMinuteEntities.get(i));
                valuesArray[i] = values;
            }

            contentResolver.bulkInsert(getUri(), valuesArray);
        } else {
            Logger.w(TAG, "saveDeviceMinuteEntities, deviceMinuteEntities is null or size is 0. deviceMinuteEntities = " + deviceMinuteEntities);

        }
    }

    public  List<DeviceMinuteEntity> getDeviceMinuteEntities(final long startSeconds, final long endSeconds) {
        return DbUtils.query(new ArrayList<DeviceMinuteEntity>(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                // The range is half-open: getDeviceMinuteEntities(0, 120) returns rows at 0 and 60
                // but not 120, so consecutive calls with shared bounds never return a row twice.
                return contentResolver.query(getUri(), null, SQL_BETWEEN_TIMESTAMP_GET, new String[] {
                    startSeconds + "", endSeconds + ""
                }, "timestamp asc");
            }
        }, new CursorReader<ArrayList<DeviceMinuteEntity>>() {
            @Override
            public ArrayList<DeviceMinuteEntity> onRead(@NonNull Cursor cursor, ArrayList<DeviceMinuteEntity> deviceMinuteEntities) {
                while(cursor.moveToNext()) {
                    DeviceMinuteEntity mEntity = new DeviceMinuteEntity();
                    read(cursor, mEntity);
                    deviceMinuteEntities.add(mEntity);
                }
                return deviceMinuteEntities;
            }
        });
    }

    /**
     * 读取数据至model
     *
     * @param cursor
     * @param entity
     */
    public void read(Cursor cursor, DeviceMinuteEntity entity) {
        // Columns are looked up by name, so they must match the names writeTo puts; timestamp is
        // read as a long, the rest as ints.
        entity.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        entity.setCalorie(cursor.getInt(cursor.getColumnIndex("calorie")));
        entity.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        entity.setEnerge(cursor.getInt(cursor.getColumnIndex("energe")));
        entity.setStep(cursor.getInt(cursor.getColumnIndex("step")));

    }

    public void writeTo(ContentValues values, DeviceMinuteEntity entity) {
        values.put("calorie", entity.getCalorie());
        values.put("distance", entity.getDistance());
        values.put("timestamp", entity.getTimestamp());
        values.put("energe", entity.getEnerge());
        values.put("step", entity.getStep());
    }
}
