/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid), a cloud service that can't be had
 * here: the service that the host calls when the app's token changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
