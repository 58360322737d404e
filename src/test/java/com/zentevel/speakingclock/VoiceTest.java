/*
 * Robolectric tests that start MainActivity at a chosen local hour and check which raw voice clips
 * it prepares and which hour WeatherPrefs then holds as the last one. Each data source a shadow
 * MediaPlayer is given is gathered in played. launchAt shifts the default time zone so the wall
 * clock reads just past the wanted hour, and the old zone is restored after every test.
 */
package com.zentevel.speakingclock;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import com.zentevel.talkingclock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import prefs.WeatherPrefs;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone timeZone = TimeZone.getDefault();
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void recordClips() {
        // Called once for each data source a shadow MediaPlayer receives, so played lists the
        // clips in the order the app set them; every one is answered as a 1000 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * Launches the clock with the local time set, through the default time zone, to 20 seconds
     * past the hour, after the given hour was last recorded.
     */
    private void launchAt(int hour, int lastHour) {
        long dayMillis = 24 * 3600_000L;
        // Offset is the wanted time of day minus the current UTC time, folded into -12 h to +12 h
        // so it fits the int a zone takes. Example: at 10:00:00 UTC with hour 13, 13:00:20 -
        // 10:00:00 = +3:00:20; adding 12 h, taking floorMod 24 h and subtracting 12 h leaves
        // +3:00:20, so local time reads 13:00:20.
        long offset = Math.floorMod(hour * 3600_000L + 20_000 - System.currentTimeMillis() + dayMillis / 2,
                dayMillis) - dayMillis / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
        WeatherPrefs.setLastVoiceHour(app, lastHour);
        played.clear();
        Robolectric.buildActivity(MainActivity.class).setup().close();
    }

    /**
     * A one-element list of the raw resource's URI, so it equals played only when exactly that
     * clip was set.
     */
    private List<DataSource> clip(int rawId) {
        return Collections.singletonList(DataSource.toDataSource(
                "android.resource://" + app.getPackageName() + "/" + rawId));
    }

    @Test
    public void speaksTheNewHourAtMinuteZero() {
        launchAt(13, 12);
        // Hour 13 is voiced with the clip for 1, and hour 0 further down with the clip for 12.
        assertEquals(clip(R.raw.voice_1), played);
        assertEquals(13, WeatherPrefs.getLastVoiceHour(app));
    }

    @Test
    public void staysSilentOutsideTheWindowWithVoiceOffAndOnTheFirstTick() {
        // Midnight is outside the default 7 to 22 window, but is still recorded.
        launchAt(0, 23);
        assertEquals(Collections.emptyList(), played);
        assertEquals(0, WeatherPrefs.getLastVoiceHour(app));

        // Inside a window from 0, midnight plays the twelve.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("start_time", "0").commit();
        launchAt(0, 23);
        assertEquals(clip(R.raw.voice_12), played);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("voice_switch", false).commit();
        launchAt(13, 12);
        assertEquals(Collections.emptyList(), played);
        assertEquals(13, WeatherPrefs.getLastVoiceHour(app));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("voice_switch", true).commit();
        // Voice is on again, so the silence here comes only from the last hour being -1.
        launchAt(14, -1);
        assertEquals(Collections.emptyList(), played);
        assertEquals(14, WeatherPrefs.getLastVoiceHour(app));
    }
}
