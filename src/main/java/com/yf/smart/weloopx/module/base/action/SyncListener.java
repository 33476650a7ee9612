package com.yf.smart.weloopx.module.base.action;

/** Told how a data sync with the watch goes. */
public interface SyncListener {
    /**
     * The sync ended, whether it worked or not. The sequence numbers are those of the last day
     * summary and minute record read; -1: none (the records, tracks and minutes are read whole).
     */
    void onSyncDataExit(int lastSummaryDaySeq, int lastDetailMinuteSeq);

    /**
     * step: 0 reading the sport records, 1 the tracks, 3 the per-minute records, 2 uploading
     * records; current of total.
     */
    void onSyncProgress(int step, int current, int total);
}
