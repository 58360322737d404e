/*
 * Checks getWeatherIcon against the resource strings themselves, so the test holds whatever
 * characters those strings contain.
 */
package app.weather;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zentevel.talkingclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

    @Test
    public void theIconFollowsTheWeatherGroupAndAClearSkyTheTimeOfDay() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // In each case the expected icon number equals the code's hundreds digit: 211 gives icon2,
        // 502 gives icon5 and 801 gives icon8. These cases pass 0 for both times.
        assertEquals(context.getString(R.string.weather_icon2), WeatherService.getWeatherIcon(context, 211, 0, 0));
        assertEquals(context.getString(R.string.weather_icon5), WeatherService.getWeatherIcon(context, 502, 0, 0));
        assertEquals(context.getString(R.string.weather_icon8), WeatherService.getWeatherIcon(context, 801, 0, 0));
        // Code 800 uses the two times: a window from a minute ago to a minute ahead gives the day
        // icon, and one that ended a minute ago gives the night icon.
        assertEquals(context.getString(R.string.weather_day),
                WeatherService.getWeatherIcon(context, 800, now - 60_000, now + 60_000));
        assertEquals(context.getString(R.string.weather_night),
                WeatherService.getWeatherIcon(context, 800, now - 120_000, now - 60_000));
        // A code outside these cases, 900, gives an empty string.
        assertEquals("", WeatherService.getWeatherIcon(context, 900, 0, 0));
    }
}
