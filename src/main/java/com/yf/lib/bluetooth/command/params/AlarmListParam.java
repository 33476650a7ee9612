/*
 * Carries an alarm array with an index and a count, for use both as a command payload and as a
 * result. The ints read 0 and the array reads null until set.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.entity.Alarm;

/**
 *  闹钟列表参数.
 */

public class AlarmListParam implements CommandPayload, CommandResult {

    private Alarm[] alarms;
    /**
     * Package-private, so code in the same package can read or write them without the accessors.
     */
    int index,count;
    public Alarm[] getAlarms() {
        return alarms;
    }

    public void setAlarms(Alarm[] alarms) {
        this.alarms = alarms;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
