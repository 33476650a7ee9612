package com.yf.standin.server;

import java.util.HashMap;

/** Stand-in server's device calls: binding a watch to the account ("deviceMac" in its profile). */
class DeviceArea implements StandInServer.Area {
    @Override
    public void install(StandInServer server) {
        server.on("/device/bind", call -> {
            call.user().profile.put("deviceMac", call.param("mac"));
            return new HashMap<>();
        });
    }
}
