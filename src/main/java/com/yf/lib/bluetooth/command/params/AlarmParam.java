/*
 * Pairs one alarm with the slot index it occupies on the watch, as an immutable payload for an
 * alarm command.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.entity.Alarm;

/**
 * One alarm and its slot on the watch.
 */
public class AlarmParam implements CommandPayload {

    private final int index;
    private final Alarm alarm;

    public AlarmParam(int index, Alarm alarm) {
        this.index = index;
        this.alarm = alarm;
    }

    public int getIndex() {
        return index;
    }

    public Alarm getAlarm() {
        return alarm;
    }

    @Override
    public String toString() {
        // Logs as AlarmParam{index, alarm}, so the alarm part depends on that type's own toString.
        return "AlarmParam{" + index + ", " + alarm + '}';
    }
}
