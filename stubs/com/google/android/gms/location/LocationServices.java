/*
 * Stand-in for Google Play services' location API (com.google.android.gms.location); see
 * GeofencingClient.
 */
package com.google.android.gms.location;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class LocationServices {

    // One geofencing service per running app, as on a device.
    private static final Map<Context, GeofencingClient> clients = new WeakHashMap<Context, GeofencingClient>();

    public static synchronized GeofencingClient getGeofencingClient(Context context) {
        Context app = context.getApplicationContext();
        GeofencingClient client = clients.get(app);
        if (client == null) {
            client = new GeofencingClient(app);
            clients.put(app, client);
        }
        return client;
    }
}
