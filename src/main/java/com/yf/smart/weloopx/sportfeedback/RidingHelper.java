/*
 * Turns the phone's GPS on for a ride and feeds its fixes and satellite counts into one
 * RidingContext. startRiding creates the context and asks for GPS fixes each interval, plus GNSS
 * status on API level 24 and above, all on the main looper. Further calls return the same context
 * until endRiding or reset clears it. endRiding hands back the finished context marked
 * locatingEnd.
 */
package com.yf.smart.weloopx.sportfeedback;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.bluetooth.command.params.RidingParam;
import com.yf.lib.bluetooth.command.type.LocationStatus;
import com.yf.lib.log.Logger;

/**
 * The phone's GPS for a ride the watch records: on from the first riding report until the ride
 * ends or the link changes; each report is answered from the ride's RidingContext.
 */
public class RidingHelper implements LocationListener {
    private static final String TAG = "RidingHelper";
    private static RidingHelper instance;
    private final LocationManager locationManager;
    private GnssStatus.Callback gnssCallback;
    /**
     * Null between rides; both listeners check it, so fixes or status arriving after reset are
     * ignored.
     */
    private RidingContext ridingContext;

    private RidingHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized RidingHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RidingHelper(context.getApplicationContext());
        }
        return instance;
    }

    public RidingContext startRiding(RidingParam param) {
        if (ridingContext == null) {
            ridingContext = new RidingContext();
            try {
                // Asks for a fix every INTERVAL_IN_SECOND seconds with no minimum distance, so
                // fixes keep coming while the rider stands still.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        RidingContext.INTERVAL_IN_SECOND * 1000L, 0, this, Looper.getMainLooper());
                if (Build.VERSION.SDK_INT >= 24) {
                    gnssCallback = new GnssStatus.Callback() {
                        @Override
                        public void onSatelliteStatusChanged(GnssStatus status) {
                            int used = 0;
                            // Counts only the satellites used in the fix, not all those seen.
                            for (int i = 0; i < status.getSatelliteCount(); i++) {
                                used += status.usedInFix(i) ? 1 : 0;
                            }
                            if (ridingContext != null) {
                                ridingContext.numberOfSatellite = used;
                            }
                        }
                    };
                    locationManager.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // Without location permission or a GPS provider the ride still gets its context,
                // which stays locating because no fix arrives.
                Logger.warn(TAG, "no GPS for the ride: " + e);
            }
        }
        return ridingContext;
    }

    public RidingContext endRiding(RidingParam param) {
        // Ending a ride that never started still returns a context, with no distance, so callers
        // always get one.
        RidingContext ended = ridingContext != null ? ridingContext : new RidingContext();
        reset();
        // Set after reset, so the status sticks: no later fix reaches this context.
        ended.locationStatus = LocationStatus.locatingEnd;
        return ended;
    }

    public void reset() {
        locationManager.removeUpdates(this);
        if (gnssCallback != null) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
            // Cleared so the next ride registers a new callback.
            gnssCallback = null;
        }
        ridingContext = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (ridingContext != null) {
            ridingContext.onLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
