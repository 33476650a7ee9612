/*
 * Mutable answer the phone builds for a riding report, filled through void setters and read back
 * through matching getters. Location status and GPS accuracy are plain ints, and the value fields
 * of LocationStatus and GpsAccuracy give codes to store. For example,
 * setGpsAccuracy(GpsAccuracy.kGPSAccuracyHigh.value) stores 3.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;

/**
 * The phone's answer to a riding report: location state, distance (m), connection interval (s),
 * satellites, speed (m/s) and GPS accuracy.
 */
public class RidingResult implements CommandResult {

    private int locationStatus;
    private int distance;
    private int connInterval;
    private int satelliteCount;
    /**
     * The only float field, so fractional metres per second are kept, while distance stays a whole
     * number of metres.
     */
    private float speed;
    private int gpsAccuracy;
    /**
     * An extra int carried with the others; nothing in this class reads meaning into it.
     */
    private int reserved;

    public void setLocationStatus(int locationStatus) {
        this.locationStatus = locationStatus;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setConnInterval(int connInterval) {
        this.connInterval = connInterval;
    }

    public void setSatelliteCount(int satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setGpsAccuracy(int gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public int getLocationStatus() {
        return locationStatus;
    }

    public int getDistance() {
        return distance;
    }

    public int getConnInterval() {
        return connInterval;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public float getSpeed() {
        return speed;
    }

    public int getGpsAccuracy() {
        return gpsAccuracy;
    }

    public int getReserved() {
        return reserved;
    }
}
