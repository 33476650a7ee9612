/*
 * Bundles the summary and lap list that unpack builds from one block. Both are fixed at
 * construction and returned as stored.
 */
package com.yf.lib.w4.sport;

import com.yf.lib.sport.entities.daily.LapSpeedEntity;

import java.util.List;

/** One unpacked W4 block: the activity summary and its laps. */
public class W4SportDataEntity {
    private W4ActivityEntity activityEntity;
    /**
     * Laps keep the order they have in the block.
     */
    private List<LapSpeedEntity> laps;

    public W4SportDataEntity(W4ActivityEntity activityEntity, List<LapSpeedEntity> laps) {
        this.activityEntity = activityEntity;
        this.laps = laps;
    }

    public W4ActivityEntity getActivityEntity() { return activityEntity; }
    public List<LapSpeedEntity> getLaps() { return laps; }
}
