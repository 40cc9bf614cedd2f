/*
 * Checks the path from the location permission answer to posted notifications. With fine location
 * granted, moving the device into a geofence starts GeofenceTransitionsIntentService. Robolectric
 * only records started services, so runStartedServices drains that queue after each move and runs
 * each service by hand. With the permission refused, an alert must show and no move may start a
 * service.
 */
package com.zentatro.eventowlapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.zentatro.eventowlapp.R;
import com.zentatro.eventowlapp.data.GeofenceNotification;
import com.zentatro.eventowlapp.data.Geofences;
import com.zentatro.eventowllibtest.SampleMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read from the static table when each test instance is built; its centre serves as a position
     * inside the circle.
     */
    private final GeofenceNotification arena = Geofences.geofences.get("main_arena");

    /**
     * Builds and resumes the activity, checks that its last permission request is fine location,
     * and answers it with grantResult. The test then moves the device through the returned client.
     */
    private GeofencingClient launchAndAnswer(int grantResult) {
        SampleMainActivity activity = Robolectric.setupActivity(SampleMainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grantResult});
        return LocationServices.getGeofencingClient(activity);
    }

    /** Hands each started service's intent to the service, as Android would. */
    private void runStartedServices() {
        Intent intent;
        // Loops until the queue is empty, because one position change can send an intent for every
        // geofence whose boundary it crosses.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(GeofenceTransitionsIntentService.class.getName(), intent.getComponent().getClassName());
            // onHandleIntent is called directly on this thread, so any notification is posted
            // before the loop continues.
            Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, intent).create().get().onHandleIntent(intent);
        }
    }

    @Test
    public void enteringAGeofencePostsItsNotificationOnce() {
        GeofencingClient device = launchAndAnswer(PackageManager.PERMISSION_GRANTED);

        device.setDevicePosition(arena.getLat(), arena.getLng());
        runStartedServices();
        // The point (0, 0) lies far outside the circle, so this move is an exit and the next move
        // a second entry. The assertion of one posted notification shows that neither of them
        // posts another.
        device.setDevicePosition(0, 0);
        runStartedServices();
        device.setDevicePosition(arena.getLat(), arena.getLng());
        runStartedServices();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(arena.getTitle(), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(arena.getBody(), posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void refusedLocationShowsTheAlertAndWatchesNoGeofence() {
        GeofencingClient device = launchAndAnswer(PackageManager.PERMISSION_DENIED);

        // The alert text is read from the dialog's standard message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.location_permission_alert), message.getText().toString());

        device.setDevicePosition(arena.getLat(), arena.getLng());
        // Even at the circle's centre no service may be started.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
