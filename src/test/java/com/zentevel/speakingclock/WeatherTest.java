package com.zentevel.speakingclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zentevel.talkingclock.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import prefs.WeatherPrefs;
import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServerSocket server;

    /**
     * Starts the weather stand-in on a free loopback port, points the JVM's HTTPS proxy at it and
     * has HTTPS trust its certificate.
     */
    static ServerSocket serveWeather() throws Exception {
        // One context both serves and trusts the certificate, so the client accepts the server's
        // handshake for the weather host.
        SSLContext tls = WeatherServer.selfSigned();
        ServerSocket server = WeatherServer.start(0, Path.of("stubs/weather/places.csv"), tls);
        // This applies to every HttpsURLConnection made afterwards in the JVM, not only to those
        // in this test.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // The server is bound to loopback. With these properties the JVM's HTTPS opens a CONNECT
        // tunnel through this port, which WeatherServer.serve answers.
        System.setProperty("https.proxyHost", server.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        return server;
    }

    /** Gives the device a last known location. */
    static void locateAt(Application app, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Stamped with the current time so it counts as the newest fix when the fused client stub
        // compares providers.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @Before
    public void startServer() throws Exception {
        server = serveWeather();
        // The fused client stub throws SecurityException without these permissions, so the app
        // would get no location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() throws IOException {
        server.close();
        // Cleared so that later HTTPS in the same JVM is not sent to a closed port.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Lets the fetch run on its background thread and post back, for up to the given time. */
    private static void settle(ActivityController<MainActivity> controller, long millis) throws Exception {
        // Stops early once the temperature is filled. Each round sleeps 100 ms of real time so the
        // fetch thread can run, then idles the main looper 100 ms so posted results run. For
        // example, 5000 ms allows at most 50 rounds. It returns without failing if nothing shows,
        // and the callers' asserts decide.
        for (long waited = 0; waited < millis
                && text(controller, R.id.text_temperature).isEmpty(); waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String text(ActivityController<MainActivity> controller, int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNearestPlacesWeatherAndCachesItForTheHour() throws Exception {
        // A cache from another hour is not used.
        WeatherPrefs.saveWeather(app, "{}");
        // An hour in the same yyyyMMddHH form checked at 210 that is not the current one, so the
        // saved "{}" must be ignored.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("weather_hour", "2000010100").commit();
        locateAt(app, 52.4, 13.1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(controller, 5000);

        assertEquals(app.getString(R.string.weather_icon8), text(controller, R.id.text_weather_icon));
        assertEquals("BROKEN CLOUDS", text(controller, R.id.text_weather));
        assertEquals("3.4°", text(controller, R.id.text_temperature));
        assertEquals("81%", text(controller, R.id.text_humidity));
        assertEquals("14.8km/h", text(controller, R.id.text_wind_speed));
        // The rotation equals the wind direction in degrees, 250.
        assertEquals(250f, controller.get().findViewById(R.id.image_wind_direction).getRotation(), 0);
        assertEquals(new SimpleDateFormat("yyyyMMddHH", Locale.getDefault()).format(new Date()),
                WeatherPrefs.getCachedHour(app));
        controller.close();

        // Within the hour the cache shows at once, with no server to ask.
        server.close();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("3.4°", text(again, R.id.text_temperature));
        assertEquals("BROKEN CLOUDS", text(again, R.id.text_weather));
        again.close();
    }

    @Test
    public void aCommaDecimalLanguageStillSendsTheCoordinatesTheServerReads() throws Exception {
        Locale language = Locale.getDefault();
        // In German, Double.parseDouble on the server would reject "52,4", leave lat NaN and
        // answer 400. The shown "3,4°" therefore proves that the request used dots while the
        // display followed the locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            locateAt(app, 52.4, 13.1);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            settle(controller, 5000);
            assertEquals("3,4°", text(controller, R.id.text_temperature));
            controller.close();
        } finally {
            // Restored in finally so that later tests keep their own decimal format even if an
            // assert fails.
            Locale.setDefault(language);
        }
    }

    @Test
    public void noLocationOrAFailedFetchLeavesTheScreenAsItWas() throws Exception {
        // No fix has been simulated yet, so nothing is fetched during the 1000 ms wait.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(controller, 1000);
        assertEquals("", text(controller, R.id.text_temperature));

        // The server refuses a latitude out of range.
        locateAt(app, 95, 13.1);
        // Pausing and resuming again gives the activity a second attempt, this time with the new
        // fix.
        controller.pause().resume();
        settle(controller, 2000);
        assertEquals("", text(controller, R.id.text_temperature));
        // The refused fetch stored no cache hour.
        assertNull(WeatherPrefs.getCachedHour(app));
        controller.close();
    }
}
