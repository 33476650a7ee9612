package com.yf.lib.sport.algorithms.dataparser;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.w4.sport.W4ActivityEntity;
import com.yf.lib.w4.sport.W4SportDataEntity;

import java.util.UUID;

/**
 * Turns the watch's unpacked W4 record into the app's activity and its laps.
 */
public class W4SportDataConverter {

    /**
     * The activity's uuid is made from its mode and start time, so a record synced twice keeps
     * its uuid. Returns null for a null (not unpackable) entity.
     */
    public static SportDataEntity convert(W4SportDataEntity w4Entity) {
        if (w4Entity == null) {
            return null;
        }
        W4ActivityEntity w4 = w4Entity.getActivityEntity();
        ActivityEntity activity = new ActivityEntity();
        // Name-based (MD5) UUID of e.g. "w4:5:1600000000"; the text is ASCII, so getBytes gives
        // the same bytes under any default charset. labelId stays null.
        activity.setUuid(UUID.nameUUIDFromBytes(("w4:" + w4.getMode() + ":" + w4.getStartTimestampInSecond()).getBytes()).toString());
        activity.setMode(w4.getMode());
        activity.setSubMode(w4.getSubMode());
        activity.setStartTimestampInSecond(w4.getStartTimestampInSecond());
        activity.setEndTimestampInSecond(w4.getEndTimestampInSecond());
        activity.setSportDurationInSecond(w4.getSportDurationInSecond());
        activity.setDistance(w4.getDistance());
        activity.setCalorie(w4.getCalorie());
        activity.setGroupCount(w4.getGroupCount());
        activity.setLapCount(w4.getLapCount());
        return new SportDataEntity(activity, w4Entity.getLaps());
    }
}
