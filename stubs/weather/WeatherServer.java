/*
 * Stand-in for the weather server that app.weather.WeatherService asks over HTTPS, which cannot be
 * reached here. It listens on a loopback port as the proxy that the JVM's
 * https.proxyHost/https.proxyPort name: a CONNECT is answered, the tunnel turns into TLS with a
 * self-signed certificate for api.openweathermap.org (see selfSigned), and one request is served
 * on it. Plain HTTP is not served.
 *   java stubs/weather/WeatherServer.java PORT [places.csv]
 * GET /data/2.5/weather?lat=&lon=&units=metric answers the nearest place's weather from the table
 * in places.csv beside it, with sunrise and sunset computed for the coordinate and the day. A
 * request without the x-api-key header gets 401, a missing or bad coordinate 400.
 */
package weather;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class WeatherServer {

    private static final String HOST = "api.openweathermap.org";

    public static void main(String[] args) throws Exception {
        ServerSocket server = start(Integer.parseInt(args[0]),
                Path.of(args.length > 1 ? args[1] : "stubs/weather/places.csv"), selfSigned());
        System.out.println("Weather stand-in on port " + server.getLocalPort());
    }

    /**
     * A TLS context with a new key and a self-signed certificate for the weather host, made by the
     * JDK's keytool. The server presents it; a client given the same context trusts only it.
     */
    public static SSLContext selfSigned() throws Exception {
        Path store = Files.createTempDirectory("weather").resolve("weather.p12");
        char[] password = "stand-in".toCharArray();
        Process keytool = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "EC", "-alias", "weather", "-validity", "2",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-keystore", store.toString(),
                "-storetype", "PKCS12", "-storepass", new String(password))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the certificate");
        }
        KeyStore keys = KeyStore.getInstance(store.toFile(), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /**
     * Port 0 takes a free one; getLocalPort() tells which. Closing the socket stops the server.
     */
    public static ServerSocket start(int port, Path places, SSLContext tls) throws IOException {
        List<String[]> table = new ArrayList<>();
        for (String line : Files.readAllLines(places, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                table.add(line.split(","));
            }
        }
        ServerSocket server = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(socket, table, tls);
                } catch (IOException | RuntimeException e) {
                    // A failed exchange ends its connection; a closed server ends the loop.
                }
            }
        }, "weather-stand-in").start();
        return server;
    }

    private static void serve(Socket socket, List<String[]> table, SSLContext tls) throws IOException {
        if (!readHead(socket.getInputStream()).get(0).startsWith("CONNECT ")) {
            return;
        }
        socket.getOutputStream().write(
                "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        try (SSLSocket tunnel = (SSLSocket) tls.getSocketFactory()
                .createSocket(socket, null, socket.getPort(), true)) {
            tunnel.setUseClientMode(false);
            answer(readHead(tunnel.getInputStream()), table, tunnel.getOutputStream());
        }
    }

    /**
     * The request line and the header lines, read up to the blank line and no further.
     */
    private static List<String> readHead(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != -1; b = in.read()) {
            if (b == '\n') {
                if (line.length() == 0) {
                    return lines;
                }
                lines.add(line.toString());
                line.setLength(0);
            } else if (b != '\r') {
                line.append((char) b);
            }
        }
        throw new EOFException();
    }

    private static void answer(List<String> head, List<String[]> table, OutputStream out) throws IOException {
        URI target = URI.create(head.get(0).split(" ")[1]);
        if (!target.getPath().equals("/data/2.5/weather")) {
            send(out, 404, "{\"cod\":\"404\",\"message\":\"Internal error\"}");
            return;
        }
        // Only the header's presence is checked and any value passes, whereas OpenWeatherMap
        // answers 401 to a key it does not know.
        if (head.stream().noneMatch(line -> line.toLowerCase(Locale.ROOT).startsWith("x-api-key:"))) {
            send(out, 401, "{\"cod\":401,\"message\":\"Invalid API key\"}");
            return;
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = target.getRawQuery();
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
            send(out, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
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
        // The units parameter is never read, so the table's values go out unchanged whatever units
        // are asked for, whereas OpenWeatherMap converts them, with kelvin as its default. The
        // reply also lacks fields the live API sends, such as main and icon in each weather entry,
        // pressure, visibility and clouds.
        send(out, 200, String.format(Locale.ROOT,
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

    private static void send(OutputStream out, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
