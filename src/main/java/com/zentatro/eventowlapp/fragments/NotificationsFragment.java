/*
 * Shows notifications from two sources in a vertical list: the list fetched from the REST API, and
 * geofence notifications recorded as triggered in preferences. Each onResume cancels any earlier
 * request and starts a new one. When the response arrives, triggered geofences still present in
 * Geofences.geofences are appended, the combined list is sorted newest first, and a fresh
 * NotificationsAdapter is installed.
 */
package com.zentatro.eventowlapp.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentatro.eventowlapp.R;
import com.zentatro.eventowlapp.data.EONotification;
import com.zentatro.eventowlapp.data.GeofenceNotification;
import com.zentatro.eventowlapp.data.Geofences;
import com.zentatro.eventowlapp.data.NotificationsAdapter;
import com.zentatro.eventowlapp.data.RESTClient;
import com.zentatro.eventowlapp.utils.Utilities;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends GenericNavigationFragment {

    private RecyclerView notificationsList;
    private Call<List<EONotification>> notificationsCall;

    /**
     * Returning false means this fragment does not handle Back, so navigation stays with the host.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    public NotificationsFragment() { }

    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);

        notificationsList = root.findViewById(R.id.notifications_list);
        // Vertical and not reversed, so the newest-first sort order reads from top to bottom.
        notificationsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getContext()).getSupportActionBar().setTitle(R.string.notifications);

        // Retrieve notifications from REST API
        if (notificationsCall != null) {
            notificationsCall.cancel();
        }
        // The Call is stored so that the next onResume or onStop can cancel it.
        notificationsCall = RESTClient.getInstance(getResources()).getNotificationsList(new Callback<List<EONotification>>() {
            @Override
            public void onResponse(Call<List<EONotification>> call, Response<List<EONotification>> response) {
                // Retrofit leaves the body null for non-2xx responses, in which case the list on
                // screen stays as it was.
                List<EONotification> notifications = response.body();
                if (notifications == null) {
                    Log.d("EO NOTIFICATIONS", "Failed to retrieve Notifications");
                    return;
                }

                // We also need to load as well those Notifications configured on the geofences that have been triggered
                Map<String, Long> triggeredGFNs = Utilities.loadMapFromPreferences(getContext(), "triggeredNotifications");
                // Each entry maps a geofence key to a trigger time in milliseconds. Keys missing
                // from Geofences.geofences are skipped. Example: entry ("gf1", 1000) with a
                // matching geofence adds that geofence's title and body, dated 1000 ms after the
                // epoch.
                for (Map.Entry<String, Long> e : triggeredGFNs.entrySet()) {
                    if (Geofences.geofences.containsKey(e.getKey())) {
                        GeofenceNotification gfn = Geofences.geofences.get(e.getKey());
                        // Appends to the list that Gson deserialized, so this depends on that list
                        // being mutable.
                        notifications.add(new EONotification(gfn.getTitle(), gfn.getBody(), new Date(e.getValue())));
                    }
                }

                // We need to sort the notifications in a chronological order from last to first
                Collections.sort(notifications, new Comparator<EONotification>() {
                    @Override
                    public int compare(EONotification o1, EONotification o2) {
                        // Returns 1 when o1 is older, so newer items sort first; equal times give 0.
                        return Long.compare(o2.getDateTime().getTime(), o1.getDateTime().getTime());
                    }
                });

                // A new adapter for each response replaces any rows left from an earlier resume.
                notificationsList.setAdapter(new NotificationsAdapter(getContext(), notifications));
                notificationsList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<EONotification>> call, Throwable t) {
                Log.d("EO NOTIFICATIONS", "Failed to retrieve Notifications", t);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled Retrofit call reports to onFailure instead of onResponse, so the list is not
        // rebuilt after the fragment has stopped.
        notificationsCall.cancel();
    }
}
