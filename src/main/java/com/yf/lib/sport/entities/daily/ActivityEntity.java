package com.yf.lib.sport.entities.daily;

import com.yf.lib.w4.sport.W4ActivityEntity;

/** A stored sport activity: the watch's summary with the record's uuid and its server label. */
public class ActivityEntity extends W4ActivityEntity {
    /**
     * W4SportDataConverter sets uuid from mode and start time but leaves labelId null.
     */
    private String uuid;
    private String labelId;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getLabelId() { return labelId; }
    public void setLabelId(String labelId) { this.labelId = labelId; }

    @Override
    public String toString() {
        return "uuid=" + uuid + " labelId=" + labelId + " " + super.toString();
    }
}
