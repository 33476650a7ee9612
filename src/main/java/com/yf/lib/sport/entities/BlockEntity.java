package com.yf.lib.sport.entities;

/**
 * Stored bytes of one kind: a W4 block of an activity (type 102, uuid of the activity) or a block
 * of track items (types 103-105, in the item format of SportDataCollectionParser).
 */
public class BlockEntity {
    /**
     * These values are stored in the block table's type column; changing one leaves saved blocks
     * under the old value.
     */
    public static final int TYPE_SPORT_DATA = 102;
    public static final int TYPE_GPS = 103;
    public static final int TYPE_HEART_RATE = 104;
    public static final int TYPE_TRUST_LEVEL = 105;

    private String uuid;
    private int type;
    private long startTimestampInSecond;
    private byte[] block;

    /**
     * uuid is null for track blocks; the packers pass null.
     */
    public BlockEntity(String uuid, int type, long startTimestampInSecond, byte[] block) {
        this.uuid = uuid;
        this.type = type;
        this.startTimestampInSecond = startTimestampInSecond;
        this.block = block;
    }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public int getType() { return type; }
    public long getStartTimestampInSecond() { return startTimestampInSecond; }
    public byte[] getBlock() { return block; }
}
