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
import com.yf.lib.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * While a watch's GPS sync is added, the phone's last known location goes to it when added and
 * each time it asks: [latitude x 1e6 (4)][longitude x 1e6 (4)], little endian. Remove stops it.
 */
public class SyncGpsLocationServiceStub implements ServiceStub, EventListener {
    private Context context;
    private String deviceId;

    @Override
    public void start(Context context) {
        this.context = context;
        BroadcastProxy.getInstance().addObserver("EVENT_GET_GPS_LOCATION", this);
    }

    @Override
    public void onStartCommand(Context context, Intent intent, int flags, int startId) {
        deviceId = null;
        if ("com.yf.smart.weloopx.syncgpslocationservicestub.action_sync_gps_add".equals(intent.getAction())) {
            deviceId = intent.getStringExtra("com.yf.smart.weloopx.syncgpslocationservicestub.extra_key_device_id");
            onEvent(null);
        }
    }

    @Override
    public void stop(Context context) {
        BroadcastProxy.getInstance().removeObserver("EVENT_GET_GPS_LOCATION", this);
    }

    @Override
    public void onEvent(String eventType, Object... args) {
        if (deviceId == null) {
            return;
        }
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            location = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.warn("SyncGpsLocationServiceStub", "no location: " + e);
        }
        if (location != null) {
            GpsLocationParam param = new GpsLocationParam();
            param.setData(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt((int) Math.round(location.getLatitude() * 1e6))
                    .putInt((int) Math.round(location.getLongitude() * 1e6)).array());
            new Command(CommandType.sendGpsLocation, param, null).submitTo(deviceId);
        }
    }
}
