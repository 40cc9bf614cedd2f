/*
 * Hosts the app's single screen: a toolbar, a navigation drawer and a fragment container that
 * shows pages of the event site inside one shared WebViewFragment, or a NotificationsFragment.
 * onCreate builds the site base URL, sets up the drawer and filters its items against a resource
 * list, then asks for fine location. Once the permission result comes back granted, geofences are
 * built from Geofences.geofences and registered. Their transitions go to
 * GeofenceTransitionsIntentService through one cached PendingIntent. Drawer picks flow from
 * onNavigationItemSelected to handleSelectedNavigationItem, which retargets the shared web
 * fragment before it is swapped into the container.
 */
package com.zentatro.eventowlapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.zentatro.eventowlapp.data.GeofenceNotification;
import com.zentatro.eventowlapp.data.Geofences;
import com.zentatro.eventowlapp.fragments.GenericNavigationFragment;
import com.zentatro.eventowlapp.fragments.NotificationsFragment;
import com.zentatro.eventowlapp.fragments.WebViewFragment;
import com.zentatro.eventowlapp.services.GeofenceTransitionsIntentService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The one web fragment reused by every web drawer item; after a restore it is replaced by the
     * instance the fragment manager saved, so it matches what is on screen.
     */
    protected WebViewFragment wvf;
    /**
     * Site base URL ending in a slash, so menu paths are appended with no leading slash.
     */
    protected String eventOwlURL;
    /**
     * Bundle key used by onSaveInstanceState to save the active fragment and by onCreate to read
     * it back.
     */
    private static final String WEBVIEW_FRAGMENT_KEY = "webview_fragment_key";
    /**
     * Tag given to every fragment placed in the container, NotificationsFragment included, which
     * is why onCreate checks the restored fragment's type.
     */
    public static final String WEBVIEW_FRAGMENT_TAG = "webview-fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        eventOwlURL = "https://"+getResources().getString(R.string.app_subdomain)+".eventowl.net/";
        // On a fresh activity the field is always null here, so a new fragment is made; the
        // restore branch below may swap it for the saved one.
        if (wvf == null) {
            wvf = WebViewFragment.newInstance();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Only a first launch selects the first item; after recreation the fragment manager
        // restores the container itself. The pick happens before the secondary menu is inflated,
        // so the item comes from the primary menu.
        if (savedInstanceState==null) {
            navigationView.setCheckedItem(navigationView.getMenu().getItem(0).getItemId());
            onNavigationItemSelected(navigationView.getMenu().getItem(0));
        }
        else {
            // The fragment saved under this key may be a NotificationsFragment, because all
            // fragments share one tag, so only a WebViewFragment is taken over.
            if (getSupportFragmentManager().getFragment(savedInstanceState,WEBVIEW_FRAGMENT_KEY)  instanceof WebViewFragment) {
                wvf = (WebViewFragment) getSupportFragmentManager().getFragment(savedInstanceState,WEBVIEW_FRAGMENT_KEY);
            }
        }

        // Load secondary menu items and show only the items listed in the enabled menu options.
        navigationView.inflateMenu(R.menu.secondary_nav_items);
        // Holds the ids of the menu items allowed to show; if it is empty, every drawer item is
        // hidden.
        TypedArray menuItems = getResources().obtainTypedArray(R.array.menu_options);
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            boolean isValid = false;
            // Stops at the first matching id, so an item is visible only if its id appears
            // anywhere in menu_options. For example, a list of profile and agenda shows just those
            // two items.
            for (int m = 0; m < menuItems.length(); m++) {
                if (navigationView.getMenu().getItem(i).getItemId() == menuItems.getResourceId(m, 0)) {
                    isValid = true;
                }
                else {
                    isValid = false;
                }
                if (isValid) {
                    break;
                }
            }
            navigationView.getMenu().getItem(i).setVisible(isValid);
        }

        // TypedArray must be recycled once read.
        menuItems.recycle();

        // Create default notification channel for Android 8.0  If needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every create; recreating a channel with an existing id does not add a second
            // channel.
            createNotificationChannel();
        }

        // Geofences are set up once fine location is granted (onRequestPermissionsResult).
        requestLocationPermission();
    }

    /**
     * Filled by setupGeofenceMonitoring and read by getGeofencingRequest, so the request must be
     * built after this list.
     */
    private List<Geofence> geofences;
    /**
     * Set only once location permission is granted; stays null otherwise.
     */
    private GeofencingClient mGeofencingClient;
    /**
     * Cached by getGeofencePendingIntent so each registration uses the same PendingIntent.
     */
    private PendingIntent mGeofencePendingIntent;
    /**
     * Reached only from onRequestPermissionsResult after fine location is granted, which is why
     * the lint warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    private void setupGeofenceMonitoring() {
        mGeofencingClient = LocationServices.getGeofencingClient(this);

        // Build a geofence for each configured geofence notification
        geofences = new ArrayList<Geofence>();
        for (GeofenceNotification gfn:Geofences.geofences.values()) {
            // Stays 0 if the event type matches none of the three cases.
            int transition = 0;
            switch (gfn.getEventType()) {
                case ENTER:
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                    break;
                case EXIT:
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                    break;
                case BOTH:
                    // ENTER and EXIT are separate bits (1 and 2), so BOTH gives 3 and fires on
                    // either transition.
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;
                    break;
            }
            geofences.add(new Geofence.Builder()
                    .setRequestId(gfn.getId())
                    .setCircularRegion(
                            gfn.getLat().doubleValue(),
                            gfn.getLng().doubleValue(),
                            gfn.getRadius().floatValue()
                    )
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(transition)
                    .build());
        }

        // Registration is asynchronous; success or failure is only logged, and the listeners are
        // tied to this activity's lifecycle.
        mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("Geofencing","Geofences Added");
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("Geofencing","Failure to add geofences");
                    }
                });
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // A device already inside a fence when it is registered gets an ENTER transition at once.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes later calls on the system side resolve to
        // the same PendingIntent, updating its extras rather than creating a new one.
        mGeofencePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    public void requestLocationPermission() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // The answer arrives asynchronously in onRequestPermissionsResult under
        // PERMISSIONS_LOCATION_REQUEST.
        ActivityCompat.requestPermissions(this,permissions,PERMISSIONS_LOCATION_REQUEST);
    }

    /**
     * Request code that links requestLocationPermission to its result.
     */
    private static final int PERMISSIONS_LOCATION_REQUEST = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_LOCATION_REQUEST: {
                // grantResults is empty when the request is interrupted; only index 0 is checked
                // because a single permission is asked for.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   setupGeofenceMonitoring();
                } else {
                    // On denial no geofences are set up; the dialog only explains why.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.location_permission_alert_title)
                            .setMessage(R.string.location_permission_alert)
                            .setNegativeButton(R.string.ok, null)
                            .show();
                }
                return;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Looked up by tag because each fragment placed in the container carries
        // WEBVIEW_FRAGMENT_TAG.
        Fragment activeWVF = getSupportFragmentManager().findFragmentByTag(WEBVIEW_FRAGMENT_TAG);
        if (activeWVF != null) {
            getSupportFragmentManager().putFragment(outState,WEBVIEW_FRAGMENT_KEY,activeWVF);
        }
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back is handled in order: close an open drawer, let a GenericNavigationFragment consume
        // it, pop the back stack, otherwise confirm leaving.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // First check to see if the current fragment handles the back button.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            // If not then check to see if we can use normal backstack method to move backward
            if  ((!(currentFragment instanceof  GenericNavigationFragment)) ||
                    (!((GenericNavigationFragment)currentFragment).onBackPressed())) {

                // The transaction in onNavigationItemSelected adds nothing to the back stack, so
                // drawer navigation alone leaves this count at 0 and ends at the exit dialog.
                if ( getSupportFragmentManager().getBackStackEntryCount() > 0 ) {
                    super.onBackPressed();
                }
                else {
                    // This is the root activity (there is no backstack), confirm exit.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    // Not cancelable, so only the two buttons close it; cancel leaves the activity
                    // open.
                    alertDialogBuilder.setMessage(R.string.exit_message)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    finish();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumed with no action taken.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the fragment for a drawer item, or null if the id matches none of the branches
     * below. Web items mutate the shared fragment's URL and title, so the same instance comes back
     * for each of them.
     */
    public Fragment handleSelectedNavigationItem(MenuItem item){
        // Every web item reuses the one shared web fragment, changing only its URL and title.
        GenericNavigationFragment selectedFragment = null;

        int id = item.getItemId();

        if (id == R.id.nav_profile) {
            // For example, nav_profile sets the URL to the base URL followed by "users/profile".
            this.wvf.setUrl(eventOwlURL+"users/profile");
            this.wvf.setTitle(getString(R.string.profile));
            selectedFragment = this.wvf;
        }
        else if (id == R.id.nav_my_agenda) {
            this.wvf.setUrl(eventOwlURL+"agendas/my_lists/");
            this.wvf.setTitle(getString(R.string.my_agenda));
            selectedFragment = this.wvf;
        }
        else if (id == R.id.nav_leaderboard) {
            this.wvf.setUrl(eventOwlURL+"users/leaderboard");
            this.wvf.setTitle(getString(R.string.leaderboard));
            selectedFragment = this.wvf;
        }
        else if (id == R.id.nav_agenda) {
            this.wvf.setUrl(eventOwlURL+"agendas/lists");
            this.wvf.setTitle(getString(R.string.agenda));
            selectedFragment = this.wvf;
        }
        else if (id == R.id.nav_speakers) {

            this.wvf.setUrl(eventOwlURL + "speakers/lists");
            this.wvf.setTitle(getString(R.string.speakers));
            selectedFragment = this.wvf;
        }
        else if (id == R.id.nav_exhibitors) {

            this.wvf.setUrl(eventOwlURL + "exhibitors/lists");
            this.wvf.setTitle(getString(R.string.exhibitors));
            selectedFragment = this.wvf;
        }
        else if (id == R.id.nav_sponsors) {

            this.wvf.setUrl(eventOwlURL + "sponsers/lists");
            this.wvf.setTitle(getString(R.string.sponsors));
            selectedFragment = this.wvf;
        }
        else if (id == R.id.nav_attendees) {

            this.wvf.setUrl(eventOwlURL + "attendees/lists");
            this.wvf.setTitle(getString(R.string.attendees));
            selectedFragment = this.wvf;
        }
        else if (id == R.id.nav_coupons) {
            this.wvf.setUrl(eventOwlURL + "coupons/lists");
            this.wvf.setTitle(getString(R.string.coupons));
            selectedFragment = this.wvf;
        }
        else if (id == R.id.nav_vouchers) {
            this.wvf.setUrl(eventOwlURL + "coupons/voucher_lists");
            this.wvf.setTitle(getString(R.string.vouchers));
            selectedFragment = this.wvf;
        }
        else if (id == R.id.nav_directories) {

            this.wvf.setUrl(eventOwlURL + "directories/lists");
            this.wvf.setTitle(getString(R.string.directories));
            selectedFragment = this.wvf;
        }
        else if (id == R.id.nav_certs) {
            // Shares its path with nav_cme below; the two differ only in title.
            this.wvf.setUrl(eventOwlURL + "cme_certificates/my_lists/");
            this.wvf.setTitle(getString(R.string.certificates));
            selectedFragment = this.wvf;
        }

        else if (id == R.id.nav_maps) {
            this.wvf.setUrl(eventOwlURL + "mappings/lists/");
            this.wvf.setTitle(getString(R.string.maps));
            selectedFragment = this.wvf;
        }
        else if (id == R.id.nav_connect) {
            this.wvf.setUrl(eventOwlURL + "users/chat/");
            this.wvf.setTitle(getString(R.string.connect));
            selectedFragment = this.wvf;
        }
        else if(id==R.id.nav_surveys){
            this.wvf.setUrl(eventOwlURL+"surveys/lists/");
            this.wvf.setTitle(getString(R.string.surveys));
            selectedFragment = this.wvf;
        }
        else if (item.getItemId() == R.id.nav_feed) {
            this.wvf.setUrl(eventOwlURL + "feeds/lists");
            this.wvf.setTitle(getString(R.string.feed));
            selectedFragment = this.wvf;
        }
        else if (item.getItemId() == R.id.nav_cme) {
            this.wvf.setUrl(eventOwlURL + "cme_certificates/my_lists/");
            this.wvf.setTitle(getString(R.string.cme));
            selectedFragment = this.wvf;
        }
        else if (item.getItemId() == R.id.nav_notifications) {
            // Unlike web items, each pick makes a new notifications fragment.
            selectedFragment = NotificationsFragment.newInstance();
        }
        return  selectedFragment;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Fragment targetFragment = handleSelectedNavigationItem(item);
        // Only load the target fragment if not already on the requested fragment.
        if ( getSupportFragmentManager().findFragmentById(R.id.fragment_container) != targetFragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container,targetFragment,WEBVIEW_FRAGMENT_TAG)
                    .commit();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    protected void createNotificationChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String id = getString(R.string.default_notification_channel_id);
        CharSequence name = getString(R.string.default_notification_channel_name);
        String description = getString(R.string.default_notification_channel_description);
        // High importance lets notifications on this channel make sound and show as heads-up
        // alerts.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(getColor(R.color.colorAccent));
        mChannel.enableVibration(true);
        // Values are milliseconds alternating off and on, starting with a 100 ms delay before the
        // first 200 ms vibration.
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 300, 200, 100});
        mNotificationManager.createNotificationChannel(mChannel);
    }
}
