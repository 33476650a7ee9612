/*
 * Loads the stored do-not-disturb state into an on flag and a shared TimeRange, then builds a
 * switch and two time buttons that all route changes through send. send hands the new state to the
 * watch with SyncCommand, and only its success callback updates the fields, the stored config and
 * the settings manager. refresh draws the widgets from the fields, so until the watch confirms,
 * the screen keeps showing the last accepted state.
 */
package com.yf.smart.weloopx.module.device.module.setting;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.entity.TimeRange;
import com.yf.lib.bluetooth.command.params.AntiDisturbParam;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.storage.db.dao.config.UserConfigDao;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.device.SyncCommand;

import java.util.Locale;

/**
 * The watch's do-not-disturb period: on or off, start and end. Each change goes to the watch and,
 * once there, is kept where the device settings keep it ("enableDisturbTime", "antiDisturbTime";
 * 23:00 to 07:00, on, until set) and told to the settings manager.
 */
public class DisturbActivity extends BaseActivity {
    private UserConfigDao config;
    private boolean enabled;
    private final TimeRange period = new TimeRange();
    private Switch onOff;
    private Button start;
    private Button end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.feature_antiDisturb);
        config = UserManager.getInstance().getConfigDao();
        // A missing key counts as on (1); any stored value other than 1 is off.
        enabled = config.getInt("enableDisturbTime", 1) == 1;
        byte[] saved = config.getBytes("antiDisturbTime");
        // The four bytes are start hour, start minute, end hour, end minute; any other length, or
        // nothing stored, uses the default period.
        if (saved != null && saved.length == 4) {
            period.setStartHour(saved[0]).setStartMinute(saved[1]).setEndHour(saved[2]).setEndMinute(saved[3]);
        } else {
            period.setStartHour(23).setStartMinute(0).setEndHour(7).setEndMinute(0);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        onOff = new Switch(this);
        onOff.setText(R.string.feature_antiDisturb);
        // The switch's new checked state goes out with the current period, and refresh in send
        // sets the switch back until the watch accepts.
        onOff.setOnClickListener(v -> send(onOff.isChecked(), period));
        root.addView(onOff);
        start = new Button(this);
        start.setOnClickListener(v -> pick(true));
        root.addView(start);
        end = new Button(this);
        end.setOnClickListener(v -> pick(false));
        root.addView(end);
        setContentView(root);
        refresh();
    }

    private void pick(final boolean isStart) {
        // The picker opens on the current start or end in 24-hour form. The chosen time goes into
        // a new TimeRange built from period, so the shown period changes only once the watch
        // accepts, and the on state is sent as it is.
        new TimePickerDialog(this, (picker, hour, minute) -> {
            TimeRange changed = new TimeRange().setPeriod(period);
            if (isStart) {
                changed.setStartHour(hour).setStartMinute(minute);
            } else {
                changed.setEndHour(hour).setEndMinute(minute);
            }
            send(enabled, changed);
        }, isStart ? period.getStartHour() : period.getEndHour(),
                isStart ? period.getStartMinute() : period.getEndMinute(), true).show();
    }

    private void send(final boolean on, final TimeRange range) {
        AntiDisturbParam param = new AntiDisturbParam();
        param.setEnabled(on);
        param.setPeriod(range);
        // Success callback: only here are the fields, the stored bytes and the settings manager
        // updated. The manager gets its own new TimeRange, not the activity's period object.
        SyncCommand.send(this, CommandType.setAntiDisturb, param, () -> {
            enabled = on;
            period.setPeriod(range);
            config.putInt("enableDisturbTime", on ? 1 : 0);
            // Each value fits a byte (hours 0 to 23, minutes 0 to 59) and is read back in this
            // order by onCreate.
            config.putBytes("antiDisturbTime", new byte[]{(byte) range.getStartHour(), (byte) range.getStartMinute(),
                    (byte) range.getEndHour(), (byte) range.getEndMinute()});
            DeviceSettingManager.getInstance().putFeature(FeatureType.antiDisturb, on, new TimeRange().setPeriod(range));
            refresh();
        });
        // Runs right after sending, before any reply, so a tap that turns the switch off shows it
        // on again until success arrives.
        refresh();
    }

    private void refresh() {
        onOff.setChecked(enabled);
        // %02d pads to two digits, so 7 and 0 become 07:00.
        start.setText(getString(R.string.disturb_start, String.format(Locale.US, "%02d:%02d", period.getStartHour(), period.getStartMinute())));
        end.setText(getString(R.string.disturb_end, String.format(Locale.US, "%02d:%02d", period.getEndHour(), period.getEndMinute())));
    }
}
