/*
 * Stand-in for the weather server that app.weather.WeatherService asks, which cannot be reached
 * here. A small JDK HTTP server on a loopback port:
 *   java stubs/weather/WeatherServer.java PORT [places.csv]
 * GET /data/2.5/weather?lat=&lon=&units=metric answers the nearest place's weather from the table
 * in places.csv beside it, with sunrise and sunset computed for the coordinate and the day. A
 * request without the x-api-key header gets 401, a missing or bad coordinate 400. The app reaches
 * it through the JVM's http.proxyHost/http.proxyPort, so requests arrive in proxy form.
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]),
                Path.of(args.length > 1 ? args[1] : "stubs/weather/places.csv"));
        System.out.println("Weather stand-in on port " + server.getAddress().getPort());
    }

    /**
     * Port 0 takes a free one; getAddress() tells which.
     */
    public static HttpServer start(int port, Path places) throws IOException {
        List<String[]> table = new ArrayList<>();
        for (String line : Files.readAllLines(places, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                table.add(line.split(","));
            }
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/weather", exchange -> answer(exchange, table));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> table) throws IOException {
        if (exchange.getRequestHeaders().getFirst("x-api-key") == null) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key\"}");
            return;
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // A missing or unreadable coordinate stays NaN and fails the range check.
        double lat = Double.NaN;
        double lon = Double.NaN;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
        }
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }

        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : table) {
            double angle = centralAngle(lat, lon,
                    Double.parseDouble(place[1]), Double.parseDouble(place[2]));
            if (angle < best) {
                best = angle;
                nearest = place;
            }
        }
        long[] sun = sunriseSunset(lat, lon, LocalDate.now(ZoneOffset.UTC));
        send(exchange, 200, String.format(Locale.ROOT,
                "{\"coord\":{\"lon\":%s,\"lat\":%s},"
                        + "\"weather\":[{\"id\":%s,\"description\":\"%s\"}],"
                        + "\"main\":{\"temp\":%s,\"humidity\":%s},"
                        + "\"wind\":{\"speed\":%s,\"deg\":%s},"
                        + "\"sys\":{\"sunrise\":%d,\"sunset\":%d},"
                        + "\"name\":\"%s\",\"cod\":200}",
                lon, lat, nearest[3], nearest[4], nearest[5], nearest[6], nearest[7], nearest[8],
                sun[0], sun[1], nearest[0]));
    }

    /**
     * The angle between two points on the sphere, in radians.
     */
    static double centralAngle(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double cos = Math.sin(p1) * Math.sin(p2)
                + Math.cos(p1) * Math.cos(p2) * Math.cos(Math.toRadians(lon2 - lon1));
        return Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    /**
     * Sunrise and sunset in Unix seconds for the day (UTC) at the coordinate, from the sun's
     * declination and the equation of time. In polar day the sun "sets" 24 hours after it rises;
     * in polar night both fall at noon.
     */
    static long[] sunriseSunset(double lat, double lon, LocalDate day) {
        int n = day.getDayOfYear();
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI / 365 * (n + 10)));
        double phi = Math.toRadians(lat);
        double cosHourAngle = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(declination))
                / (Math.cos(phi) * Math.cos(declination));
        double halfDayHours = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle)))) / 15;
        double b = 2 * Math.PI * (n - 81) / 364;
        double equationOfTimeHours = (9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b)) / 60;
        double noonHours = 12 - lon / 15 - equationOfTimeHours;
        long midnight = day.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        return new long[] {
                midnight + Math.round((noonHours - halfDayHours) * 3600),
                midnight + Math.round((noonHours + halfDayHours) * 3600)
        };
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
