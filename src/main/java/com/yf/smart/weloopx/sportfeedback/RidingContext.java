package com.yf.smart.weloopx.sportfeedback;

import android.location.Location;
import android.os.SystemClock;

import com.yf.lib.bluetooth.command.type.GpsAccuracy;
import com.yf.lib.bluetooth.command.type.LocationStatus;

/**
 * One ride as the phone's GPS sees it: whether it has a fix, the distance between its fixes, the
 * satellites used and the last fix, for the answers to the watch's riding reports.
 */
public class RidingContext {
    /** Seconds between the GPS fixes the phone asks for. */
    static final int INTERVAL_IN_SECOND = 1;
    LocationStatus locationStatus = LocationStatus.locating;
    int numberOfSatellite;
    private float distanceInMeter;
    private Location location;
    private long locatedAt;

    void onLocation(Location fix) {
        if (location != null) {
            // The first fix only starts the count. Each later fix adds its straight-line distance
            // from the one before.
            distanceInMeter += location.distanceTo(fix);
        }
        location = fix;
        // Uses elapsed time, so a wall-clock change cannot make a fix look newer or older.
        locatedAt = SystemClock.elapsedRealtime();
        locationStatus = LocationStatus.located;
    }

    public LocationStatus getLocationStatus() {
        return locationStatus;
    }

    public float getDistanceInMeter() {
        return distanceInMeter;
    }

    public int getConnIntervalInSecond() {
        return INTERVAL_IN_SECOND;
    }

    public int getNumberOfSatellite() {
        return numberOfSatellite;
    }

    /** A fix came within the last five intervals. */
    public boolean hasValidCurrentLocation() {
        // 5000 ms per interval second: with a 1 s interval, a fix counts as current for 5 s.
        return location != null && SystemClock.elapsedRealtime() - locatedAt < 5000L * INTERVAL_IN_SECOND;
    }

    /**
     * Call only after a fix; the item reads its location directly.
     */
    public LocationItem getLocationItem() {
        return new LocationItem(location);
    }

    public static class LocationItem {
        private final Location location;

        LocationItem(Location location) {
            this.location = location;
        }

        public float getSpeedInMeterPerSecond() {
            return location.getSpeed();
        }

        public GpsAccuracy getGPSAccuracy() {
            if (!location.hasAccuracy()) {
                return GpsAccuracy.kGPSAccuracyNo;
            }
            float meters = location.getAccuracy();
            // e.g. 8 m is high, 25 m medium and 40 m low.
            return meters <= 10 ? GpsAccuracy.kGPSAccuracyHigh
                    : meters <= 30 ? GpsAccuracy.kGPSAccuracyMedium : GpsAccuracy.kGPSAccuracyLow;
        }
    }
}
