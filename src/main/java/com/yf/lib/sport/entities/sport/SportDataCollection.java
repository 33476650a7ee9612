package com.yf.lib.sport.entities.sport;

import java.util.List;

/** The track items read from the watch; a list is null when the data held none of its kind. */
public class SportDataCollection {
    private List<GpsItemEntity> gpsItemEntities;
    private List<ItemEntity> dynamicHeartRateEntities;
    private List<ItemEntity> trustLevelEntities;

    /**
     * The lists are kept as passed, not copied, so a null list stays null and each getter's result
     * must be checked before use.
     */
    public SportDataCollection(List<GpsItemEntity> gps, List<ItemEntity> heartRates, List<ItemEntity> trustLevels) {
        this.gpsItemEntities = gps;
        this.dynamicHeartRateEntities = heartRates;
        this.trustLevelEntities = trustLevels;
    }

    public List<GpsItemEntity> getGpsItemEntities() { return gpsItemEntities; }
    public List<ItemEntity> getDynamicHeartRateEntities() { return dynamicHeartRateEntities; }
    public List<ItemEntity> getTrustLevelEntities() { return trustLevelEntities; }
}
