/*
 * Lists calendar events that start from now on. Once the calendar read permission is held or
 * granted, it queries the calendar provider for each event's start and title. Each result becomes
 * a ReminderEntity with the start as local text, the list is sorted by that text, and a
 * SwipeReminderAdapter shows it on a RecyclerView that fills the screen.
 */
package com.yf.smart.weloopx.module.device.module.reminder.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.yf.lib.ui.activities.PermissionActivity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.entity.ReminderEntity;
import com.yf.smart.weloopx.module.device.module.reminder.adapter.SwipeReminderAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The schedule reminders: the calendar's coming events, in time order. */
public class RemindersActivity extends BaseActivity {
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.feature_scheduleRemind);
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        setContentView(list);
        String[] permission = {Manifest.permission.READ_CALENDAR};
        // With the permission already held, the list fills at once; otherwise it stays empty until
        // the request's callback reports a grant.
        if (checkCallingOrSelfPermission(permission[0]) == PackageManager.PERMISSION_GRANTED) {
            show();
        } else {
            PermissionActivity.requestPermission(this, permission, getString(R.string.permission_title), null,
                    (permissions, results) -> {
                        // A refusal leaves the RecyclerView without an adapter, so nothing shows.
                        if (PermissionActivity.isAllGranted(results)) {
                            show();
                        }
                    });
        }
    }

    private void show() {
        List<ReminderEntity> reminders = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // DTSTART is in milliseconds since the epoch, so the current time bounds it directly.
        // Column 0 is the start and column 1 the title, and no sort order is asked for.
        Cursor cursor = getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.DTSTART, CalendarContract.Events.TITLE},
                CalendarContract.Events.DTSTART + ">=?", new String[]{String.valueOf(System.currentTimeMillis())}, null);
        // A null cursor leaves an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                reminders.add(new ReminderEntity(format.format(new Date(cursor.getLong(0))), cursor.getString(1)));
            }
            cursor.close();
        }
        // The text compare orders by time because every field is zero-padded and runs from year
        // down to second, e.g. 09:05:00 sorts before 10:00:00; this sort is the only ordering the
        // list gets.
        Collections.sort(reminders, (a, b) -> a.getDateAndTime().compareTo(b.getDateAndTime()));
        list.setAdapter(new SwipeReminderAdapter(this, reminders));
    }
}
