package com.yf.lib.sport.entities.sport;

/** One timed value of a sport: a dynamic heart rate (bpm) or a trust level. */
public class ItemEntity {
    /**
     * The kind decides what value means: bpm for KIND_HEART_RATE, a trust level for
     * KIND_TRUST_LEVEL.
     */
    public static final int KIND_HEART_RATE = 2;
    public static final int KIND_TRUST_LEVEL = 3;

    private int kind;
    private long timestamp;
    private int value;

    public ItemEntity(int kind, long timestamp, int value) {
        this.kind = kind;
        this.timestamp = timestamp;
        this.value = value;
    }

    public int getKind() { return kind; }
    public long getTimestamp() { return timestamp; }
    public int getValue() { return value; }
}
