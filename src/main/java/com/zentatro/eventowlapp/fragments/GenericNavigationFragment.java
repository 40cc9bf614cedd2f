package com.zentatro.eventowlapp.fragments;

import android.support.v4.app.Fragment;

/**
 * A fragment shown from the navigation drawer. MainActivity asks it first when back is pressed.
 */
public abstract class GenericNavigationFragment extends Fragment {

    /**
     * Returns true when the fragment handled back itself.
     */
    public abstract boolean onBackPressed();
}
