/*
 * Customizes the inherited app's navigation drawer by matching selected menu items by id. Each
 * matching branch configures the shared web view fragment wvf with a page and title and returns
 * that same instance. Any unmatched item falls through to MainActivity's handler, so only these
 * entries differ from the base behaviour.
 */
package com.zentatro.eventowllibtest;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.zentatro.eventowlapp.MainActivity;

public class SampleMainActivity extends MainActivity {
    @Override
    public Fragment handleSelectedNavigationItem(MenuItem item) {
        if (item.getItemId() == R.id.nav_about_us) {
            // Appends a speaker detail path to the inherited eventOwlURL base.
            wvf.setUrl(eventOwlURL + "speakers/detail/2543");
            wvf.setTitle(getString(R.string.about));
            return wvf;
        } else if (item.getItemId() == R.id.nav_map) {
            // Every branch passes a host to setUrlOverrideException before setting the URL, except
            // the about and venue branches, which do not call it.
            wvf.setUrlOverrideException("eventsite.example");
            wvf.setUrl("https://eventsite.example/app-page/?app");
            wvf.setTitle(getString(R.string.x_c_maps));
            return wvf;
        }

        else if (item.getItemId() == R.id.nav_eventing) {
            wvf.setUrlOverrideException("eventsite.example");
            wvf.setUrl("https://eventsite.example/spectators/eventing-101/?app");
            wvf.setTitle(getString(R.string.eventing));
            return wvf;
        }

        else if (item.getItemId() == R.id.nav_spectator) {
            wvf.setUrlOverrideException("eventsite.example");
            wvf.setUrl("https://eventsite.example/spectators/spectator-responsibilities/?app");
            wvf.setTitle(getString(R.string.spectator_responsibilities));
            return wvf;
        }

        else if (item.getItemId() == R.id.nav_venue) {
            // Shows the site map PDF through an embedded online document viewer rather than
            // loading the file directly.
            wvf.setUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=https://www.eventsite.example/wp-content/uploads/2019/02/2019-Site-Map-1.pdf");
            wvf.setTitle(getString(R.string.venue_map));
            return wvf;
        }

        else if (item.getItemId() == R.id.nav_shops) {
            wvf.setUrlOverrideException("eventsite.example");
            wvf.setUrl("https://www.eventsite.example/spectators/avenue-shops-food-court-exhibits/?app");
            wvf.setTitle(getString(R.string.avenue_shops));
            return wvf;
        }

        else if (item.getItemId() == R.id.nav_instagram) {
            wvf.setUrlOverrideException("instagram.com");
            wvf.setUrl("https://instagram.com/exampleeventsite");
            wvf.setTitle(getString(R.string.instagram));
            return wvf;
        }

        return super.handleSelectedNavigationItem(item);
    }

}
