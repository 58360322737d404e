/*
 * Application subclass that adds nothing to the default startup.
 */
package com.zentevel.speakingclock;

import android.app.Application;

public class ClockApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
