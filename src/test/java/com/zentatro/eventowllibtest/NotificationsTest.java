/*
 * Opens the notifications screen against a local NotificationsServer and checks what the list
 * shows. With a 200 answer, served notifications and locally triggered geofence notifications
 * appear merged, newest first. With a 500 answer, no adapter is set at all. Retrofit answers on
 * another thread, so each test polls with a ten-second limit and then idles the main looper before
 * asserting. Each test creates its own server, and stopServer stops it.
 */
package com.zentatro.eventowllibtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zentatro.eventowlapp.data.EONotification;
import com.zentatro.eventowlapp.data.GeofenceNotification;
import com.zentatro.eventowlapp.data.Geofences;
import com.zentatro.eventowlapp.utils.Utilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import portal.NotificationsServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Assigned in each test body; stopServer relies on that.
     */
    private NotificationsServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private RecyclerView openNotifications() {
        // Resumed but not attached to a window: under Robolectric, Retrofit does not see Android and
        // answers on OkHttp's thread, and only a window's own thread may touch its views.
        SampleMainActivity activity = Robolectric.buildActivity(SampleMainActivity.class)
                .create().start().postCreate(null).resume().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_notifications, 0);
        // Runs the fragment transaction and any other work the menu action posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notifications", activity.getSupportActionBar().getTitle());
        return activity.findViewById(R.id.notifications_list);
    }

    /**
     * position indexes the laid-out children, which here equals the adapter position because the
     * list starts unscrolled and all three rows fit in 800 pixels.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void showsServedAndTriggeredNotificationsNewestFirst() throws Exception {
        server = new NotificationsServer(200, Arrays.asList(
                new EONotification("Doors open", "Gates open at 8.", new Date(1000000000000L)),
                new EONotification("Schedule change", "Dressage starts at 10.", new Date(1000000200000L))));
        GeofenceNotification gfn = Geofences.geofences.get(Geofences.orderedGeofences.get(0));
        // The geofence is saved as triggered at 1000000100000, between the two served items, so
        // newest first gives Schedule change, then the geofence, then Doors open.
        Utilities.saveMapToPreferences(RuntimeEnvironment.getApplication(), "triggeredNotifications",
                Collections.singletonMap(gfn.getId(), 1000000100000L));

        RecyclerView list = openNotifications();
        // A set adapter is taken as the sign that the answer was handled; the loop gives up after
        // ten seconds either way.
        long deadline = System.currentTimeMillis() + 10000;
        while (list.getAdapter() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The list has no window, so it is measured and laid out by hand at 480×800 to create its
        // child views; without this getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getChildCount());
        assertEquals("Schedule change", text(list, 0, R.id.notification_title));
        assertEquals(gfn.getTitle(), text(list, 1, R.id.notification_title));
        assertEquals(gfn.getBody(), text(list, 1, R.id.notification_body));
        assertEquals("Doors open", text(list, 2, R.id.notification_title));
        assertEquals("Gates open at 8.", text(list, 2, R.id.notification_body));
    }

    @Test
    public void aFailedAnswerLeavesTheListAsItWas() throws Exception {
        server = new NotificationsServer(500, Collections.<EONotification>emptyList());

        RecyclerView list = openNotifications();
        // The non-2xx branch logs without a throwable; a failed call would log with one.
        long deadline = System.currentTimeMillis() + 10000;
        // Polls the log rather than the adapter, since on this path the adapter is expected to
        // stay null.
        while (!answeredWithoutBody() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(answeredWithoutBody());
        // No adapter shows that a non-2xx answer does not install an empty list.
        assertNull(list.getAdapter());
    }

    /**
     * Returns true on the first log entry under this tag that has no throwable attached.
     */
    private static boolean answeredWithoutBody() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EO NOTIFICATIONS")) {
            if (item.throwable == null) {
                return true;
            }
        }
        return false;
    }
}
