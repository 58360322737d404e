/*
 * Reads one weather JSON response into display strings, all at once in the constructor. parse
 * takes the first "weather" entry and the "main", "wind" and "sys" objects, formats the values in
 * the default locale, and asks WeatherService.getWeatherIcon for the icon text; the getters only
 * return the stored results. For example, temp 21.347 gives "21.3°", humidity 65 gives "65%", and
 * wind speed 5 m/s gives "18.0km/h". The sys sunrise and sunset seconds are multiplied by 1000 to
 * give the millisecond times that getWeatherIcon compares with the clock.
 */
package app.weather;

import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfo {

    // Weather parameters
    private String icon;
    private String temperature;
    private String humidity;
    private String description;
    private String windSpeed;
    private int windDegrees;

    // Constructor
    public WeatherInfo(Context context, JSONObject json) {
        parse(context, json);
    }

    /**
     * Parse weather JSON data
     *
     * @param json JSON data
     */
    private void parse(Context context, JSONObject json) {
        // Any JSONException stops parsing at that point. Fields set earlier keep their values and
        // the rest stay null or 0; a missing "wind" object, for instance, throws before any field
        // is set.
        try {
            // Parse data
            JSONObject details = json.getJSONArray("weather").getJSONObject(0);
            // Only the first weather entry is used: its "id" picks the icon and its "description"
            // becomes the upper-cased text.
            JSONObject main = json.getJSONObject("main");
            JSONObject wind = json.getJSONObject("wind");

            // Create description in upper case
            this.description = details.getString("description").toUpperCase(Locale.getDefault());

            // Get temperature, round to 1 digit after dot
            this.temperature = String.format(Locale.getDefault(), "%.1f", main.getDouble("temp")) + "°";

            // Get humidity
            this.humidity = main.getString("humidity") + "%";

            // Get icon
            this.icon = WeatherService.getWeatherIcon(
                    context,
                    details.getInt("id"),
                    json.getJSONObject("sys").getLong("sunrise") * 1000,
                    json.getJSONObject("sys").getLong("sunset") * 1000
            );

            // Create wind speed string; metric units give m/s, and 1 m/s is 3.6 km/h
            this.windSpeed = String.format(Locale.getDefault(), "%.1f", wind.getDouble("speed") * 3.6) + "km/h";

            // Get wind direction
            this.windDegrees = wind.getInt("deg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDescription() {
        return description;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getIcon() {
        return icon;
    }

    public String getTemperature() {
        return temperature;
    }

    /**
     * Stays 0 when parsing failed before "deg" was read.
     */
    public int getWindDegrees() {
        return windDegrees;
    }

    public String getWindSpeed() {
        return windSpeed;
    }
}
