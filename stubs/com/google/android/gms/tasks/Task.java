/*
 * Stand-in for Google Play services' Task: an already finished task that hands its result to a
 * success listener on the main thread.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(Activity activity,
                                              OnSuccessListener<? super TResult> listener) {
        // The activity is ignored; the library drops this listener when that activity stops.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
