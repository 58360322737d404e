/*
 * Fetches current weather from the OpenWeatherMap API and turns the weather id into icon text for
 * display. WeatherFetchTask runs fetchWeather off the main thread with a latitude and longitude.
 * When it finishes, it builds a WeatherInfo, records the update and the raw JSON through
 * WeatherPrefs, and passes the formatted values to its WeatherCallback. WeatherInfo in turn calls
 * getWeatherIcon, which maps the weather id and the sunrise and sunset times to a string resource.
 */
package app.weather;

import android.content.Context;
import android.os.AsyncTask;

import com.zentevel.talkingclock.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import prefs.WeatherPrefs;

import org.json.JSONObject;

/**
 * Weather
 */
public class WeatherService {

    private static final String APPID = "YOUR_API_KEY";
    /**
     * Only the initial StringBuilder capacity; longer responses still grow the buffer and are read
     * in full.
     */
    private static final int MAX_LENGTH = 1024;

    /**
     * Get the weather for the location
     *
     * @param lat Latitude
     * @param lon Longitude
     * @return Weather JSON data, or null on failure
     */
    private static JSONObject fetchWeather(String lat, String lon) {
        StringBuilder sb = new StringBuilder(MAX_LENGTH);
        try {
            // Setup connection
            URL url = new URL(String.format("https://api.openweathermap.org/data/2.5/weather?lat=%s&lon=%s&units=metric", lat, lon));
            // The query asks for metric units, which WeatherInfo relies on when it converts wind
            // speed; the key is sent in the x-api-key header rather than in the URL.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.addRequestProperty("x-api-key", APPID);

            // Read response
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();

            // Parse JSON data
            JSONObject json = new JSONObject(sb.toString());

            // Check status code
            if (json.getInt("cod") != HttpURLConnection.HTTP_OK) {
                // The body's own "cod" field is checked too, and any value other than 200 yields
                // null.
                return null;
            }

            return json;
        } catch (Exception e) {
            // Network, HTTP status and JSON failures all end here, because getInputStream throws
            // for error status codes, so the caller only ever sees null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get the icon string for the weather id and sunrise/sunset time
     *
     * @param context Context
     * @param weatherId Weather type id
     * @param sunrise Sunrise time in ms
     * @param sunset Sunset time in ms
     * @return Icon string, or an empty string for an unknown weather group
     */
    static String getWeatherIcon(Context context, int weatherId, long sunrise, long sunset) {
        // Get icon
        int iconId = 0;
        // Integer division picks the group from the hundreds digit, e.g. 501 / 100 = 5 for rain.
        // Ids outside the listed groups return an empty string without touching resources.
        switch (weatherId / 100) {
            case 2:
                // Thunderstorm
                iconId = R.string.weather_icon2;
                break;
            case 3:
                // Drizzle
                iconId = R.string.weather_icon3;
                break;
            case 5:
                // Rain
                iconId = R.string.weather_icon5;
                break;
            case 6:
                // Snow
                iconId = R.string.weather_icon6;
                break;
            case 7:
                iconId = R.string.weather_icon7;
                break;
            case 8:
                iconId = R.string.weather_icon8;
                break;
            default:
                return "";
        }

        // Clear distinction (day/night)
        if (weatherId == 800) {
            // For id 800 the group icon is replaced by a day or night one. It is day when now
            // falls in [sunrise, sunset), so the exact instant of sunset already counts as night;
            // both bounds must be epoch milliseconds, like Date.getTime().
            long currentTime = new Date().getTime();
            if ((currentTime >= sunrise) && (currentTime < sunset)) {
                iconId = R.string.weather_day;
            } else {
                iconId = R.string.weather_night;
            }
        }

        return context.getString(iconId);
    }

    /**
     * Task that asynchronously updates the weather information
     */
    public static class WeatherFetchTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Held weakly so that a pending task does not keep the Context alive.
         */
        WeakReference<Context> contextRef;
        private WeatherCallback listener = null;

        public WeatherFetchTask(Context context, WeatherCallback callback) {
            contextRef = new WeakReference<>(context);
            listener = callback;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject weather = null;
            try {
                // params must hold the latitude first and the longitude second.
                weather = fetchWeather(params[0], params[1]);
            } catch (Exception e) {
            }
            return weather;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Runs on the main thread. A null result from a failed fetch is dropped silently, so
            // the callback fires only on success and WeatherPrefs is not called.
            if (json != null) {
                WeatherInfo info = new WeatherInfo(contextRef.get(), json);
                // WeatherPrefs is called before the listener, so anything it records is already in
                // place when onWeatherLoaded runs.
                WeatherPrefs.onWeatherUpdated(contextRef.get());
                WeatherPrefs.saveWeather(contextRef.get(), json.toString());

                listener.onWeatherLoaded(
                        info.getIcon(),
                        info.getDescription(),
                        info.getTemperature(),
                        info.getHumidity(),
                        info.getWindSpeed(),
                        info.getWindDegrees());
            }
        }
    }

    /**
     * Receives the display-ready strings built by WeatherInfo plus the wind direction as plain
     * degrees.
     */
    public interface WeatherCallback {

        void onWeatherLoaded(
                String icon,
                String description,
                String temperature,
                String humidity,
                String windSpeed,
                int windDegrees);
    }

}
