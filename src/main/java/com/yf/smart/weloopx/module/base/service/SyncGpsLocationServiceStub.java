package com.yf.smart.weloopx.module.base.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.yf.gattlib.broadcast.BroadcastProxy;
import com.yf.gattlib.broadcast.EventListener;
import com.yf.lib.bluetooth.command.Command;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.params.GpsLocationParam;
import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.CityManager;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.event.LocationCityEvent;
import com.yf.smart.weloopx.event.RequestLocationEvent;
import com.yf.smart.weloopx.module.weather.WeatherManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * While a watch's GPS sync is added, the phone's last known location goes to it when added and
 * each time it asks: [latitude x 1e6 (4)][longitude x 1e6 (4)], little endian. Remove stops it.
 * It is also the location service the weather asks (RequestLocationEvent): the server's city
 * nearest to the phone becomes the weather city.
 */
public class SyncGpsLocationServiceStub implements ServiceStub, EventListener {
    private Context context;
    private String deviceId;

    @Override
    public void start(Context context) {
        // Kept for lastLocation's LocationManager lookup.
        this.context = context;
        BroadcastProxy.getInstance().addObserver("EVENT_GET_GPS_LOCATION", this);
        // Registration is what delivers RequestLocationEvent to onRequestLocation; stop
        // unregisters it.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onStartCommand(Context context, Intent intent, int flags, int startId) {
        // Every request routed here forgets the device. Only the add action sets it again, so
        // remove stops the sync.
        deviceId = null;
        if ("com.yf.smart.weloopx.syncgpslocationservicestub.action_sync_gps_add".equals(intent.getAction())) {
            deviceId = intent.getStringExtra("com.yf.smart.weloopx.syncgpslocationservicestub.extra_key_device_id");
            // The first location is sent as soon as the sync is added, without waiting for the
            // watch to ask.
            onEvent(null);
        }
    }

    @Override
    public void stop(Context context) {
        BroadcastProxy.getInstance().removeObserver("EVENT_GET_GPS_LOCATION", this);
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onEvent(String eventType, Object... args) {
        if (deviceId == null) {
            return;
        }
        // Without a location nothing is sent, and the watch gets one only when it asks again.
        Location location = lastLocation();
        if (location != null) {
            GpsLocationParam param = new GpsLocationParam();
            // The eight bytes are two ints. For example, 31.230416 becomes 31230416. Values up to
            // 180 × 1e6 fit in an int.
            param.setData(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt((int) Math.round(location.getLatitude() * 1e6))
                    .putInt((int) Math.round(location.getLongitude() * 1e6)).array());
            new Command(CommandType.sendGpsLocation, param, null).submitTo(deviceId);
        }
    }

    /**
     * The weather asks for a location (type 1: no city is known; 2: the weather is about to be
     * sent). The server's city nearest to the phone's last known location becomes the weather
     * city and its weather is synced, as for a picked city; without a location (or on a server
     * error) the weather row is told, and shows that locating failed when no city is known.
     */
    @Subscribe
    public void onRequestLocation(RequestLocationEvent event) {
        // The location is read only after the city list arrives, so it is as recent as possible.
        CityManager.getInstance().loadCities(new CityCallback<List<ChinaCityEntity>>() {
            @Override
            public void onSuccess(List<ChinaCityEntity> cities) {
                Location location = lastLocation();
                if (location == null) {
                    // No location takes the same path as a server error.
                    onError(0, "no location");
                    return;
                }
                ChinaCityEntity nearest = null;
                float[] distance = new float[1];
                float best = Float.MAX_VALUE;
                for (ChinaCityEntity city : cities) {
                    // The distance in metres is written to distance[0].
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            city.getLatitude(), city.getLongitude(), distance);
                    if (distance[0] < best) {
                        best = distance[0];
                        nearest = city;
                    }
                }
                WeatherManager.getInstance().saveCity(new WeatherManager.WeatherCallback() {
                    @Override
                    public void onSuccess() {
                        WeatherManager.getInstance().sync();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // A failed save is reported like a failed location.
                        EventBus.getInstance().post(new LocationCityEvent());
                    }
                }, nearest.getName());
            }

            @Override
            public void onError(int code, String msg) {
                Logger.warn("SyncGpsLocationServiceStub", "no weather city: " + code + " " + msg);
                EventBus.getInstance().post(new LocationCityEvent());
            }
        });
    }

    private Location lastLocation() {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only the GPS provider is used. A missing permission or provider gives null instead
            // of throwing.
            return locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.warn("SyncGpsLocationServiceStub", "no location: " + e);
            return null;
        }
    }
}
