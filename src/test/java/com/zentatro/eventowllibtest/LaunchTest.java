/*
 * Launches the sample activity once and checks its start state. The web view has loaded the
 * profile page and the action bar title matches it. The profile item is checked, certs is hidden,
 * and cme and instagram are visible. The default notification channel has been created.
 */
package com.zentatro.eventowllibtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchLoadsTheFirstPageAndShowsOnlyTheListedItems() {
        SampleMainActivity activity = Robolectric.setupActivity(SampleMainActivity.class);

        WebView webView = activity.findViewById(R.id.web_view);
        // endsWith keeps the check independent of the host the page is loaded from.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("users/profile"));
        assertEquals("Profile", activity.getSupportActionBar().getTitle());

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_profile).isChecked());
        assertFalse(menu.findItem(R.id.nav_certs).isVisible());
        assertTrue(menu.findItem(R.id.nav_cme).isVisible());
        assertTrue(menu.findItem(R.id.nav_instagram).isVisible());

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannel returns null for a channel that was never created, so this
        // asserts that launch creates it.
        assertNotNull(notificationManager.getNotificationChannel(activity.getString(R.string.default_notification_channel_id)));
    }
}
