/*
 * Holds an activity and its laps. The activity can be replaced later through its setter, while the
 * lap list stays the one given to the constructor.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;

import java.util.List;

/** The detail of one activity from the local detail rows (laps). */
public class SportDetailEntity {
    private ActivityEntity activityEntity;
    private List<LapSpeedEntity> laps;

    /**
     * Keeps the caller's list reference, so changes the caller later makes to that list show here.
     */
    public SportDetailEntity(ActivityEntity activityEntity, List<LapSpeedEntity> laps) {
        this.activityEntity = activityEntity;
        this.laps = laps;
    }

    public void setActivityEntity(ActivityEntity activityEntity) { this.activityEntity = activityEntity; }
    public List<LapSpeedEntity> getLaps() { return laps; }
}
