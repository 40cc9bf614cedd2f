/*
 * Stand-in for Google Play services' tasks API (com.google.android.gms.tasks), which comes with
 * Play services on the device and is not there under Robolectric. The stand-in's tasks have always
 * succeeded: success listeners are called at once, failure listeners never.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return this;
    }
}
