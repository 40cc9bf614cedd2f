/*
 * Turns geofence enter and exit events from Play services location into one-time local
 * notifications. onHandleIntent runs on the IntentService worker thread and maps each triggering
 * geofence's request id to a GeofenceNotification in Geofences.geofences. It shows that
 * notification only inside its start/end window. Ids already shown are kept as a JSON map in
 * shared preferences through Utilities, so a notification fires at most once per id, even across
 * restarts.
 */
package com.zentatro.eventowlapp.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zentatro.eventowlapp.R;
import com.zentatro.eventowlapp.data.GeofenceNotification;
import com.zentatro.eventowlapp.data.Geofences;
import com.zentatro.eventowlapp.utils.Utilities;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class GeofenceTransitionsIntentService extends IntentService {

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("Geofencing", "Service received Intent");
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Events that carry an error are dropped without logging.
        if (!geofencingEvent.hasError()) {
            int transition = geofencingEvent.getGeofenceTransition();

            // Dwell transitions fall outside this check and produce nothing.
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

                for(Geofence gf : triggeringGeofences) {
                    GeofenceNotification gfn = Geofences.geofences.get(gf.getRequestId());

                    // Notifications already shown, keyed by geofence notification id
                    Date currentDateTime = new Date();
                    // The map is reloaded for each geofence and saved at the end of each pass, so
                    // a later geofence in the same event that maps to an id already shown is
                    // skipped.
                    Map<String, Long> triggeredGFNs = Utilities.loadMapFromPreferences(this, "triggeredNotifications");

                    // Both bounds are strict, so a time exactly equal to the start or end instant
                    // does not notify.
                    if(gfn.getStartTime().getTime() < currentDateTime.getTime() && gfn.getEndTime().getTime() > currentDateTime.getTime() && ! triggeredGFNs.keySet().contains(gfn.getId())) {
                        // build a notification
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                                        .setSmallIcon(R.drawable.icon_notification)
                                        .setContentTitle(gfn.getTitle())
                                        .setContentText(gfn.getBody())
                                        .setOngoing(false)
                                ;
                        // Issue the notification
                        // mNotificationId allows you to update the notification later on.
                        int mNotificationId = 64 * 1024 + Geofences.orderedGeofences.indexOf(gfn.getId());
                        NotificationManager mNotifyMgr =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        mNotifyMgr.notify(mNotificationId, mBuilder.build());

                        triggeredGFNs.put(gfn.getId(), new Date().getTime());
                    }
                    Utilities.saveMapToPreferences(this, "triggeredNotifications", triggeredGFNs);
                }
                Log.i("Geofencing", triggeringGeofences.toString());
            }
        }
    }
}
