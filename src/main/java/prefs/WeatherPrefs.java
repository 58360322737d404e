/*
 * Wraps the default SharedPreferences in static getters and setters, so every caller reads and
 * writes the same keys with the same defaults. Writes use apply(), so the next read sees a value
 * at once while the disk write finishes in the background. The weather cache is two keys written
 * separately: saveWeather stores the body and onWeatherUpdated stores its hour.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's stored values, all in the default shared preferences: the settings screen's choices
 * (under the keys of pref_settings, with its defaults), the weather cache with its clock hour, the
 * last spoken hour and the ads-removed flag.
 */
public final class WeatherPrefs {

    private static final String KEY_VOICE = "voice_switch";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "end_time";
    private static final String KEY_LOCKSCREEN = "lockscreen_switch";
    private static final String KEY_WEATHER_HOUR = "weather_hour";
    private static final String KEY_WEATHER_JSON = "weather_json";
    private static final String KEY_LAST_VOICE_HOUR = "last_voice_hour";
    private static final String KEY_ADS_REMOVED = "ads_removed";

    private WeatherPrefs() {
    }

    private static SharedPreferences prefs(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Records the current clock hour as "yyyyMMddHH", the form MainActivity compares.
     */
    public static void onWeatherUpdated(final Context context) {
        // Ten digits give the year, then the month, the day and the hour on the 24-hour clock. Two
        // stamps taken within the same clock hour are equal strings, and any other hour gives a
        // different one.
        final String hour = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault())
                .format(new Date());
        prefs(context).edit().putString(KEY_WEATHER_HOUR, hour).apply();
    }

    public static void saveWeather(final Context context, final String json) {
        prefs(context).edit().putString(KEY_WEATHER_JSON, json).apply();
    }

    public static String getCachedHour(final Context context) {
        // Null until onWeatherUpdated has run once; getCachedJson likewise returns null before
        // saveWeather has run.
        return prefs(context).getString(KEY_WEATHER_HOUR, null);
    }

    public static String getCachedJson(final Context context) {
        return prefs(context).getString(KEY_WEATHER_JSON, null);
    }

    public static boolean isVoiceEnabled(final Context context) {
        return prefs(context).getBoolean(KEY_VOICE, true);
    }

    /**
     * The list preferences store their hours as the strings "0" to "23".
     */
    public static int getVoiceStartHour(final Context context) {
        // Integer.parseInt throws NumberFormatException if the stored string is not a whole
        // number. With nothing stored, the defaults give 7 here and 22 for the end hour.
        return Integer.parseInt(prefs(context).getString(KEY_START_TIME, "7"));
    }

    public static int getVoiceEndHour(final Context context) {
        return Integer.parseInt(prefs(context).getString(KEY_END_TIME, "22"));
    }

    /**
     * -1 until an hour has been recorded.
     */
    public static int getLastVoiceHour(final Context context) {
        return prefs(context).getInt(KEY_LAST_VOICE_HOUR, -1);
    }

    public static void setLastVoiceHour(final Context context, final int hour) {
        prefs(context).edit().putInt(KEY_LAST_VOICE_HOUR, hour).apply();
    }

    /**
     * Shares its key with the settings' lock-screen switch.
     */
    public static boolean isLockscreenConfirmed(final Context context) {
        return prefs(context).getBoolean(KEY_LOCKSCREEN, false);
    }

    public static void markLockscreenConfirmed(final Context context) {
        // Writing true under the switch's key means that accepting the prompt also turns the
        // setting on. Like the ads flag, this key is only ever set to true in this class.
        prefs(context).edit().putBoolean(KEY_LOCKSCREEN, true).apply();
    }

    public static boolean isAdFree(final Context context) {
        return prefs(context).getBoolean(KEY_ADS_REMOVED, false);
    }

    public static void setAdsRemoved(final Context context) {
        prefs(context).edit().putBoolean(KEY_ADS_REMOVED, true).apply();
    }
}
