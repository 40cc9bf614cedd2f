/*
 * Receives Firebase instance ID token refreshes and only logs whether a token is present; the
 * token value itself is not logged, stored or sent anywhere here.
 */
package com.zentatro.eventowllibtest.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class EOFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "EOFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        //Get updated token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token: " + (refreshedToken != null ? "received" : "none"));
    }
}
