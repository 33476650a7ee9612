package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;

/**
 * GPS EPO state: hours of EPO data left and the checksum of each EPO file held.
 */
public class EpoInfoResult implements CommandResult {

    private final int gpsHour;
    private final int[] crcList;

    public EpoInfoResult(int gpsHour, int[] crcList) {
        this.gpsHour = gpsHour;
        // The array is kept, not copied, so callers share it with this result.
        this.crcList = crcList;
    }

    public int getGpsHour() {
        return gpsHour;
    }

    public int[] getCrcList() {
        return crcList;
    }
}
