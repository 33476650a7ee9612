/*
 * Keeps the alarms as a list whose index is the alarm's slot on the watch, loaded from the
 * "alarms" bytes in the user config. Adding sends a new alarm into the slot equal to the list
 * size. Tapping a row sends the same alarm with its on flag flipped. send goes through
 * SyncCommand, and only its success callback updates the list, rewrites config, hands a copy to
 * DeviceSettingManager and redraws. A failed send therefore leaves the list and the stored bytes
 * as they were.
 */
package com.yf.smart.weloopx.module.device.module.alarm;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.entity.Alarm;
import com.yf.lib.bluetooth.command.params.AlarmParam;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.storage.db.dao.config.UserConfigDao;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.device.SyncCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The watch's alarms, one slot each: a new one is set with a time picker, a tap turns one on or
 * off. Each change goes to the watch and, once there, is kept in the user's settings (where the
 * settings controller keeps what the watch reports) and told to the settings manager.
 */
public class AlarmClockActivity extends BaseActivity {
    /**
     * The user's config store: read once in onCreate and written after each change the watch
     * confirms.
     */
    private UserConfigDao config;
    /**
     * Position i is watch slot i. Rows are only replaced or appended, so indexes stay stable.
     */
    private final List<Alarm> alarms = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.feature_alarm);
        config = UserManager.getInstance().getConfigDao();
        // The alarms are stored as four bytes each: on flag, hour, minute, week. For example,
        // {1,7,30,0,0,22,0,0} gives 07:30 on and 22:00 off. A trailing group of fewer than four
        // bytes is skipped, and a null value gives an empty list.
        byte[] saved = config.getBytes("alarms");
        for (int i = 0; saved != null && i + 4 <= saved.length; i += 4) {
            alarms.add(new Alarm(saved[i] != 0, saved[i + 1], saved[i + 2], saved[i + 3]));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button add = new Button(this);
        add.setText(R.string.add_alarm);
        add.setOnClickListener(v -> new TimePickerDialog(this,
                (picker, hour, minute) -> send(alarms.size(), new Alarm(true, hour, minute, 0)), 7, 0, true).show());
        root.addView(add);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Alarm a = alarms.get(position);
            // Only the on flag changes; hour, minute and week are sent as they were.
            send(position, new Alarm(!a.isRun(), a.getHour(), a.getMinute(), a.getWeek()));
        });
        root.addView(list);
        setContentView(root);
        refresh();
    }

    private void send(final int slot, final Alarm alarm) {
        SyncCommand.send(this, CommandType.sendAlarm, new AlarmParam(slot, alarm), () -> {
            // A slot inside the list replaces that alarm. A slot equal to the size, as an add
            // gives, appends a new one.
            if (slot < alarms.size()) {
                alarms.set(slot, alarm);
            } else {
                alarms.add(alarm);
            }
            // The whole list is re-encoded after each change: two alarms give eight bytes, in the
            // same layout onCreate reads.
            byte[] saved = new byte[alarms.size() * 4];
            for (int i = 0; i < alarms.size(); i++) {
                Alarm a = alarms.get(i);
                saved[i * 4] = (byte) (a.isRun() ? 1 : 0);
                saved[i * 4 + 1] = (byte) a.getHour();
                saved[i * 4 + 2] = (byte) a.getMinute();
                saved[i * 4 + 3] = (byte) a.getWeek();
            }
            config.putBytes("alarms", saved);
            // A copy is passed, so later edits to the list do not change what the manager holds.
            DeviceSettingManager.getInstance().putFeature(FeatureType.alarm, true, new ArrayList<>(alarms));
            refresh();
        });
    }

    private void refresh() {
        // The adapter is rebuilt from alarms in order, so row i is slot i; the click handler
        // relies on this.
        adapter.clear();
        for (Alarm a : alarms) {
            // Hour 7 and minute 5 give "07:05", followed by two spaces and the on or off text.
            adapter.add(String.format(Locale.US, "%02d:%02d  %s", a.getHour(), a.getMinute(),
                    getString(a.isRun() ? R.string.alarm_on : R.string.alarm_off)));
        }
    }
}
