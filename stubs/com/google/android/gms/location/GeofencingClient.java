/*
 * Stand-in for Google Play services' geofencing client (com.google.android.gms.location), whose
 * service runs in Play services on the device and is not there under Robolectric. It keeps the
 * geofences that the app adds with their PendingIntent; setDevicePosition is the device's part:
 * it moves the device and sends each geofence's PendingIntent when the device enters or leaves its
 * circle, as that geofence's transition types ask.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofencingClient {

    private static class Registration {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        boolean inside;

        Registration(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }

    private final Context context;
    private final List<Registration> registrations = new ArrayList<Registration>();

    GeofencingClient(Context context) {
        this.context = context;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.geofences) {
            registrations.add(new Registration(geofence, pendingIntent));
        }
        return new Task<Void>(null);
    }

    /** The device is now at this position. */
    public void setDevicePosition(double latitude, double longitude) {
        float[] distance = new float[1];
        for (Registration r : registrations) {
            Location.distanceBetween(latitude, longitude, r.geofence.latitude, r.geofence.longitude, distance);
            boolean inside = distance[0] <= r.geofence.radius;
            if (inside == r.inside) {
                continue;
            }
            r.inside = inside;
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if ((r.geofence.transitionTypes & transition) == 0) {
                continue;
            }
            Intent event = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS,
                            new ArrayList<String>(Collections.singletonList(r.geofence.requestId)));
            try {
                r.pendingIntent.send(context, 0, event);
            } catch (PendingIntent.CanceledException e) {
                Log.w("GeofencingClient", "PendingIntent canceled", e);
            }
        }
    }
}
