/*
 * Keeps a screen-off receiver registered for the lifetime of the service instance, from onCreate
 * to onDestroy, and opens LockActivity each time the receiver fires.
 */
package service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zentevel.speakingclock.LockActivity;

/**
 * While started, shows LockActivity each time the screen turns off.
 */
public class LockScreenService extends Service {

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Intent lockIntent = new Intent(context, LockActivity.class);
            // Starting an activity from outside an activity requires FLAG_ACTIVITY_NEW_TASK.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockIntent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY has the system recreate the service after killing it; the intent, which may
        // then be null, is never read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
