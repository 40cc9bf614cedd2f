/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid), a cloud service that can't be had
 * here: it issues one random token, once, and keeps it.
 */
package com.google.firebase.iid;

import java.math.BigInteger;
import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = new BigInteger(130, new SecureRandom()).toString(32);
        }
        return token;
    }
}
