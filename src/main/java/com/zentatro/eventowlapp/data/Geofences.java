/*
 * Builds, once when the class loads, a fixed table of sample geofence notifications keyed by
 * request id, plus a list of the same ids in insertion order. add is the only writer in this class
 * and puts each entry into both collections. The map and the list therefore stay in step as long
 * as ids are unique.
 */
package com.zentatro.eventowlapp.data;

import com.zentatro.eventowlapp.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sample app's geofence notifications, by request id; orderedGeofences keeps their ids in
 * order, which gives each its notification id.
 */
public class Geofences {

    public static Map<String, GeofenceNotification> geofences = new HashMap<String, GeofenceNotification>();
    public static List<String> orderedGeofences = new ArrayList<String>();

    static {
        // Insertion order fixes the list, so orderedGeofences.get(0) is "venue_entrance", which
        // NotificationsTest relies on.
        add(new GeofenceNotification("venue_entrance", GeofenceNotification.EventType.ENTER,
                40.0, -75.0, 200.0,
                Utilities.dateWithComponents(2026, 1, 1, 0, "UTC"),
                Utilities.dateWithComponents(2030, 12, 31, 23, "UTC"),
                "Welcome to the event", "Pick up your badge at the registration desk."));
        add(new GeofenceNotification("main_arena", GeofenceNotification.EventType.BOTH,
                40.1, -75.1, 150.0,
                Utilities.dateWithComponents(2026, 1, 1, 0, "UTC"),
                Utilities.dateWithComponents(2030, 12, 31, 23, "UTC"),
                "Main arena", "See today's schedule at the arena."));
    }

    /**
     * A repeated id would replace the map value but append a second list entry, leaving the list
     * longer than the map.
     */
    private static void add(GeofenceNotification gfn) {
        geofences.put(gfn.getId(), gfn);
        orderedGeofences.add(gfn.getId());
    }
}
