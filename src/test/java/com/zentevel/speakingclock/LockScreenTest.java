/*
 * Drives the lock-screen flow through Robolectric. It covers the first-launch prompt and the
 * stored switch that starts LockScreenService on later launches, the screen-off broadcast that
 * opens LockActivity, and the pull gesture that either unlocks or slides back. Touches are built
 * as MotionEvents with explicit times, so the gesture's speed and distance are fixed.
 */
package com.zentevel.speakingclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zentevel.talkingclock.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import prefs.WeatherPrefs;
import service.LockScreenService;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ArrayList<View> promptActions(MainActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.coordinator).findViewsWithText(found,
                app.getString(R.string.button_positive), View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private String nextStartedService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void thePromptStartsTheServiceAndLaterLaunchesStartItThemselves() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ArrayList<View> actions = promptActions(first.get());
        assertEquals(1, actions.size());
        // No service starts before the user answers the prompt.
        assertEquals(null, shadowOf(app).getNextStartedService());

        actions.get(0).performClick();
        assertEquals(LockScreenService.class.getName(), nextStartedService());
        // Confirming writes the lockscreen_switch key, which the next launch reads to start the
        // service on its own and skip the prompt.
        assertTrue(WeatherPrefs.isLockscreenConfirmed(app));
        assertEquals(0, promptActions(first.get()).size());
        first.close();

        ActivityController<MainActivity> later = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LockScreenService.class.getName(), nextStartedService());
        assertEquals(0, promptActions(later.get()).size());
        later.close();
    }

    @Test
    public void screenOffShowsTheLockScreenAndBackLeavesIt() {
        // create() registers the screen-off receiver, so the broadcast that follows has a receiver
        // to reach; idle() then delivers it on the main looper.
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
        // The flag is needed because the receiver starts the activity from a service context.
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class, started).setup();
        LockActivity lock = controller.get();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.text_pulltounlock).getVisibility());
        lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(lock.isFinishing());
        controller.close();
    }

    /** Presses at a quarter of the height and drags straight down by the given distance, slowly. */
    private static void pull(View puller, int distance) {
        long t = SystemClock.uptimeMillis();
        float y = puller.getHeight() / 4f;
        // Events go to x = 100, starting at a quarter of the height. Ten moves 100 ms apart step y
        // by a tenth of the distance each, so a distance of 200 moves 20 px per step and ends 200
        // px down at t + 1000.
        puller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            puller.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
                    100, y + distance * i / 10f, 0));
        }
    }

    /** Lifts the finger where the pull ended. */
    private static void release(View puller, int distance) {
        // t + 1100 puts the lift 100 ms after the pull's last move and at the same point, provided
        // the two calls read the same uptime.
        long t = SystemClock.uptimeMillis() + 1100;
        puller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
                100, puller.getHeight() / 4f + distance, 0));
    }

    @Test
    public void aLongPullUnlocksAndAShortOneSlidesBack() {
        ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class).setup();
        LockActivity lock = controller.get();
        ViewGroup puller = lock.findViewById(R.id.puller);
        View clock = lock.findViewById(R.id.main_layout);
        int height = puller.getHeight();

        pull(puller, height / 10);
        release(puller, height / 10);
        // A tenth of the height is too short to unlock: after the lift the clock is fully opaque
        // again and the activity stays open.
        assertEquals(1f, clock.getAlpha(), 0);
        assertFalse(lock.isFinishing());
        // The host draws a frame every 16 ms; drawing drives the settling.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Sixty 16 ms frames, about one second, give the slide back time to finish before the
        // clock's top is checked.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            lock.getWindow().getDecorView().draw(frame);
        }
        assertEquals(0, clock.getTop());

        pull(puller, height / 2);
        // While the finger is held, the alpha is 0.7 minus the clock's offset as a share of the
        // height. With a height of 1000 px, a top of 500 gives 0.7 - 0.5 = 0.2, which is under the
        // 0.3 the next line checks.
        assertEquals(0.7f - (float) clock.getTop() / height, clock.getAlpha(), 0.001f);
        assertTrue(clock.getAlpha() < 0.3f);
        release(puller, height / 2);
        // Lifting after half the height unlocks, and LockActivity finishes.
        assertTrue(lock.isFinishing());
        controller.close();
    }
}
