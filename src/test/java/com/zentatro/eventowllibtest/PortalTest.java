/*
 * Drives the sample activity's navigation drawer, web view and dialogs. Portal menu items reuse
 * one WebViewFragment and only change its URL and title, while the notifications item swaps in a
 * NotificationsFragment. Sample items also set a host whose links stay inside the web view. Back
 * first closes the drawer, then steps back in web history, then asks to exit. Other tests cover
 * link routing, the file chooser's callback on pick and cancel, state after recreation, and the
 * token-refresh log.
 */
package com.zentatro.eventowllibtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentatro.eventowlapp.fragments.NotificationsFragment;
import com.zentatro.eventowlapp.fragments.WebViewFragment;
import com.zentatro.eventowllibtest.services.EOFirebaseInstanceIDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    /**
     * setup() runs the activity through create, start and resume and makes it visible.
     */
    private final ActivityController<SampleMainActivity> controller = Robolectric.buildActivity(SampleMainActivity.class).setup();
    /**
     * Not final because recreationKeepsThePageAndReusesTheRestoredFragment replaces it with the
     * recreated activity.
     */
    private SampleMainActivity activity = controller.get();

    /**
     * performIdentifierAction goes through the same selection listener as a tap on the item.
     */
    private void select(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /** Lets animations end; the drawer's slide moves on when it is drawn, which Robolectric skips. */
    private void settle() {
        // idleFor moves the paused main clock on by a second so delayed work runs. computeScroll
        // then advances the drawer's slide, which a skipped draw would otherwise never do. The
        // last idle runs whatever that step posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private WebView webView() {
        return activity.findViewById(R.id.web_view);
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * Fakes a WebResourceRequest with a dynamic proxy whose getUrl returns the URL and whose other
     * methods return null. If the client called a method returning a primitive, that null would
     * fail with NullPointerException on unboxing. The check ties the client's answer to the
     * started activity: true must come with an ACTION_VIEW intent for exactly this URL, and false
     * with no such intent. Returns the client's answer.
     */
    private boolean opensOutside(String url) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        boolean outside = client.shouldOverrideUrlLoading(webView(), request);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(outside, started != null && Intent.ACTION_VIEW.equals(started.getAction()) && url.equals(started.getDataString()));
        return outside;
    }

    @Test
    public void portalItemsShareTheWebFragmentAndNotificationsReplacesIt() {
        Fragment web = shown();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);

        select(R.id.nav_agenda);

        // assertSame shows that the same fragment instance is reused, not replaced.
        assertSame(web, shown());
        assertEquals("https://demo.eventowl.net/agendas/lists", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("Agenda", title());
        // Selecting an item must also close the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        select(R.id.nav_notifications);
        assertTrue(shown() instanceof NotificationsFragment);
    }

    @Test
    public void sampleItemsSetTheirExceptionAndOthersFallBack() {
        WebViewFragment web = (WebViewFragment) shown();

        select(R.id.nav_map);
        // The map item sets this host as the exception and loads a page on it.
        assertEquals("eventsite.example", web.getUrlOverrideException());
        assertEquals("https://eventsite.example/app-page/?app", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("Cross-Country Maps", title());

        // The feed item sets no page of its own and loads the portal's default feed page.
        select(R.id.nav_feed);
        assertEquals("https://demo.eventowl.net/feeds/lists", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("Feed", title());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackThenAsksToExit() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Two history entries give the web view a page to go back to, so the next back press calls
        // goBack instead of asking to exit.
        shadowOf(webView()).pushEntryToHistory("https://demo.eventowl.net/users/profile");
        shadowOf(webView()).pushEntryToHistory("https://demo.eventowl.net/users/chat/");
        activity.onBackPressed();
        // Exactly one goBack call, with the activity still running.
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // This third press must open the exit dialog. Its positive button finishes the activity
        // once the click's posted work runs.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void portalLinksStayAndOthersOpenOutside() {
        // Builds same-host links from the loaded page's scheme and host, so the check follows
        // whatever host the start page uses.
        Uri page = Uri.parse(shadowOf(webView()).getLastLoadedUrl());
        assertFalse(opensOutside(page.getScheme() + "://" + page.getHost() + "/speakers/lists"));
        // A same-host PDF path still opens outside, so the decision does not rest on the host
        // alone.
        assertTrue(opensOutside(page.getScheme() + "://" + page.getHost() + "/uploads/badge.pdf"));
        assertTrue(opensOutside("https://example.org/"));

        select(R.id.nav_map);
        // Once the map item has set its exception, links on that host stay in the web view.
        assertFalse(opensOutside("https://eventsite.example/spectators/"));
    }

    @Test
    public void theFileChooserHandsThePickedImageToThePage() throws Exception {
        WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        AtomicReference<Uri[]> received = new AtomicReference<>();

        // A true answer claims the request; the test then plays the system's part by returning a
        // chooser result.
        assertTrue(chrome.onShowFileChooser(webView(), received::set, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps an inner intent that asks for images.
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received.get());

        chrome.onShowFileChooser(webView(), received::set, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // received still held the array from the first pick, so null here proves the cancel path
        // called back with null.
        assertNull("a cancelled chooser must be answered", received.get());

        AtomicReference<Uri> legacy = new AtomicReference<>();
        // openFileChooser with this signature is not part of the public WebChromeClient API, so it
        // is looked up by reflection on the concrete class. setAccessible allows the call even if
        // that class is not public.
        Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        openFileChooser.setAccessible(true);
        openFileChooser.invoke(chrome, (ValueCallback<Uri>) legacy::set, "image/*", "");
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, legacy.get());
    }

    @Test
    public void recreationKeepsThePageAndReusesTheRestoredFragment() {
        select(R.id.nav_map);
        Fragment before = shown();

        // recreate destroys the activity and builds a new one from saved state, so the field is
        // refreshed before any lookups.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebViewFragment restored = (WebViewFragment) shown();
        // A new instance restored from saved state must still carry the exception, the page and
        // the title.
        assertNotSame(before, restored);
        assertEquals("eventsite.example", restored.getUrlOverrideException());
        assertEquals("https://eventsite.example/app-page/?app", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("Cross-Country Maps", title());

        select(R.id.nav_agenda);
        // The restored fragment is then reused for portal items rather than a new one being added.
        assertSame(restored, shown());
        assertEquals("https://demo.eventowl.net/agendas/lists", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void aRefreshedTokenIsLogged() {
        Robolectric.setupService(EOFirebaseInstanceIDService.class).onTokenRefresh();
        // Reads only the first log entry under this tag, so an earlier entry with the same tag
        // would make this fail.
        assertEquals("Refreshed token: received", ShadowLog.getLogsForTag("EOFirebaseIIDService").get(0).msg);
    }
}
