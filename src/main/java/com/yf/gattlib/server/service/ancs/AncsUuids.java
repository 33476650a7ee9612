/*
 * Fixed UUIDs for the service and its three characteristics. The builder declares the service with
 * them, and AncsService keys its callbacks by them.
 */
package com.yf.gattlib.server.service.ancs;

import java.util.UUID;

public class AncsUuids {

    public static final UUID ANCS_SERVICE_UUID = UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0");

    public static class Characteristics {
        public static final UUID NOTIFICATION_SOURCE_UUID = UUID.fromString("9FBF120D-6301-42D9-8C58-25E699A21DBD");
        public static final UUID DATA_SOURCE_UUID = UUID.fromString("22EAC6E9-24D6-4BB5-BE44-B36ACE7C7BFB");
        public static final UUID CONTROL_POINT_UUID = UUID.fromString("69D1D8F3-45E1-49A8-9821-9BBDFDAAD9D9");
    }
}
