/*
 * Launches MainActivity under Robolectric and reads the clock back from the TimelyView control
 * points, mapping each settled shape to the digit whose table it equals. The timer runs on a real
 * thread, so each check compares against the set of texts for every second from the start until
 * now rather than a single value. This keeps a tick that lands mid-test from failing the checks.
 */
package com.zentevel.speakingclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevel.speakingclock.views.timely.TimelyView;
import com.zentevel.talkingclock.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import shapes.ControlPointsFactory;

@RunWith(RobolectricTestRunner.class)
public class ClockFaceTest {

    /**
     * The digit each TimelyView shows, or '?' for a shape that is no digit.
     */
    private static String shownDigits(ViewGroup timeView) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < timeView.getChildCount(); i++) {
            if (timeView.getChildAt(i) instanceof TimelyView) {
                float[][] points = ((TimelyView) timeView.getChildAt(i)).getControlPoints();
                char digit = '?';
                for (int d = 0; d <= 9; d++) {
                    // Exact equality matches only a digit at rest; a shape mid-morph, or the blank
                    // -1 shape, matches none and stays '?'.
                    if (Arrays.deepEquals(points, ControlPointsFactory.pointsFor(d))) {
                        digit = (char) ('0' + d);
                    }
                }
                shown.append(digit);
            }
        }
        return shown.toString();
    }

    /**
     * Idles the main looper until no digit is in the middle of a morph (the timer ticks on its own
     * thread, so a tick may come in at any time), then reads them.
     */
    static String settledDigits(ViewGroup timeView) {
        String shown = "?";
        // Starting from "?" forces at least one round. After ten rounds, four seconds of looper
        // time, the text is returned even if a '?' remains.
        for (int i = 0; i < 10 && shown.contains("?"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            shown = shownDigits(timeView);
        }
        return shown;
    }

    /** The clock texts of every second from start to now. */
    private static Set<String> since(long start, String pattern) {
        Set<String> texts = new HashSet<>();
        // The start is rounded down to its whole second, so 12345678 ms becomes 12345000 and the
        // second in which the launch began is included. Because of the upper-casing, the view
        // texts are expected in capitals.
        for (long t = start - start % 1000; t <= System.currentTimeMillis(); t += 1000) {
            texts.add(new SimpleDateFormat(pattern, Locale.US).format(new Date(t)).toUpperCase(Locale.US));
        }
        return texts;
    }

    @Test
    public void showsTheTimeAndTicksEachSecond() throws Exception {
        long start = System.currentTimeMillis();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewGroup timeView = activity.findViewById(R.id.time);
        String first = settledDigits(timeView);
        // The hh pattern is the zero-padded 12-hour clock, so the face must show 12-hour digits
        // with a leading zero.
        assertTrue(first, since(start, "hhmmss").contains(first));
        assertTrue(since(start, "a").contains(((TextView) activity.findViewById(R.id.text_ampm)).getText().toString()));
        assertTrue(since(start, "EEE, MMMM d").contains(
                ((TextView) activity.findViewById(R.id.text_date)).getText().toString()));

        // The timer ticks on its own thread, in real time.
        long tickStart = System.currentTimeMillis();
        String later = first;
        for (int i = 0; i < 40 && later.equals(first); i++) {
            Thread.sleep(100);
            later = settledDigits(timeView);
        }
        // Only the seconds pair, from index 4 on, is compared. Within the few seconds the loop
        // allows, a tick always changes it, while the hours and minutes may stay the same.
        assertNotEquals(first.substring(4), later.substring(4));
        assertTrue(later, since(tickStart, "hhmmss").contains(later));
        controller.close();
    }
}
