/*
 * Copies the two parts of a SportDataEntity that the record screen needs, its activity summary and
 * its laps, into one Serializable object. SportRecordActivity hands it to the swim lap page and
 * its update event.
 */
package com.yf.smart.weloopx.module.sport.entity;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What the record screen shows of one record: its summary and its laps. */
public class SportDetailViewEntity implements Serializable {
    private final ActivityEntity activity;
    private final ArrayList<LapSpeedEntity> lapSpeeds;

    public SportDetailViewEntity(SportDataEntity data) {
        activity = data.getActivityEntity();
        // Laps go into a new ArrayList, a Serializable list type; a null lap list stays null.
        lapSpeeds = data.getLaps() == null ? null : new ArrayList<>(data.getLaps());
    }

    public ActivityEntity getActivity() { return activity; }
    /**
     * Returns the held list itself, not a copy, and null when the data had no laps.
     */
    public List<LapSpeedEntity> getLapSpeeds() { return lapSpeeds; }
}
