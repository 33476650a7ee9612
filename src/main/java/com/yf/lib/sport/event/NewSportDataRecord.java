package com.yf.lib.sport.event;

/** Posted after a sync from the watch stored new sport records. */
public class NewSportDataRecord {
}
