/*
 * Pairs an activity summary with its lap list. Both are fixed at construction and exposed through
 * getters, and the list is kept as the reference passed in.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;

import java.util.List;

/** The detail of one activity read from its W4 block. */
public class SportDataEntity {
    private ActivityEntity activityEntity;
    private List<LapSpeedEntity> laps;

    public SportDataEntity(ActivityEntity activityEntity, List<LapSpeedEntity> laps) {
        this.activityEntity = activityEntity;
        this.laps = laps;
    }

    public ActivityEntity getActivityEntity() { return activityEntity; }
    public List<LapSpeedEntity> getLaps() { return laps; }
}
