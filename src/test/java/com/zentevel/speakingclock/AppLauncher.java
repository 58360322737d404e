/*
 * Runs as a single Robolectric test whose steps depend on their order. The weather server, the
 * permissions and the location are set up before the activity is built, so they are in place when
 * it launches, and the clock runs for a while before any view is read. Helpers from WeatherTest
 * and ClockFaceTest do the serving, the locating and the digit reading.
 */
package com.zentevel.speakingclock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zentevel.talkingclock.R;

import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a phone would, with Robolectric as the host: not part of the test suite.
 * It does only the host's part: starts the weather stand-in on a loopback port and points the
 * JVM's HTTPS proxy at it, grants the location permissions, gives the device a last known location
 * (-Dlat, -Dlon), launches the manifest's launcher activity, runs the clock for a few seconds,
 * prints what the screen shows and saves it as target/screenshot.png.
 *
 * mvn test -Dtest=AppLauncher -Dlat=52.52 -Dlon=13.40
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ServerSocket server = WeatherTest.serveWeather();

        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Without -Dlat or -Dlon the defaults 52.52 and 13.40 apply; a value that is not a number
        // makes Double.parseDouble throw NumberFormatException.
        WeatherTest.locateAt(application, Double.parseDouble(System.getProperty("lat", "52.52")),
                Double.parseDouble(System.getProperty("lon", "13.40")));

        Intent launch = application.getPackageManager()
                .getLaunchIntentForPackage(application.getPackageName());
        // The activity class comes from the manifest's launch intent rather than from a fixed
        // class. It must extend Activity, or asSubclass throws ClassCastException.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Forty rounds of a real 100 ms sleep plus 100 ms of main-looper time give about four
        // seconds of each. The sleep lets work on other threads, such as the timer, proceed, and
        // the idle runs what those threads posted to the main thread.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // The six settled digits become hh:mm:ss, so 103045 prints as 10:30:45; a digit still
        // mid-morph prints as '?'.
        System.out.println("Time:        " + ClockFaceTest.settledDigits(activity.findViewById(R.id.time))
                .replaceAll("(..)(..)(..)", "$1:$2:$3") + " " + text(activity, R.id.text_ampm));
        System.out.println("Date:        " + text(activity, R.id.text_date));
        System.out.println("Weather:     " + text(activity, R.id.text_weather_icon) + " "
                + text(activity, R.id.text_weather));
        System.out.println("Temperature: " + text(activity, R.id.text_temperature));
        System.out.println("Humidity:    " + text(activity, R.id.text_humidity));
        System.out.println("Wind:        " + text(activity, R.id.text_wind_speed) + ", arrow turned "
                + activity.findViewById(R.id.image_wind_direction).getRotation() + "°");

        View decor = activity.getWindow().getDecorView();
        // With the w411dp-h891dp-xhdpi qualifiers, and xhdpi at twice the base density, the decor
        // is about 822 by 1782 pixels. Native graphics mode makes draw put real pixels into the
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream needs the target directory to exist already, or it throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot:  target/screenshot.png");
        server.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
