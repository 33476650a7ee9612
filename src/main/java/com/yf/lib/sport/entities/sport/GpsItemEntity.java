/*
 * Holds one GPS track point whose values are set once in the constructor and only read through
 * getters.
 */
package com.yf.lib.sport.entities.sport;

/** One track point: time in seconds, position in degrees. */
public class GpsItemEntity {
    private long timestamp;
    private double latitude;
    private double longitude;

    /**
     * Stores the values as given, with no range check on latitude or longitude.
     */
    public GpsItemEntity(long timestamp, double latitude, double longitude) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getTimestamp() { return timestamp; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
