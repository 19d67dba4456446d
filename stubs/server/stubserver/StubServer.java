// Stand-in for two servers not had here: the weather forecast API and the IP-location API.
// A small HTTP server on 127.0.0.1 (free port) for tests and the start command:
//   GET /forecast/<lat>,<lon>[,<time>]  weather JSON whose every value is computed from the
//                                       latitude, longitude and time asked for (nothing stored)
//   GET /ip                             the caller's location, looked up in a small table
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Forecast and IP-location stand-in server.
 */
public class StubServer {
    /** Caller address, country code, country, city, latitude, longitude. */
    private static final String[][] IP_TABLE = {
            {"127.0.0.1", "VN", "Vietnam", "Hanoi", "21.0285", "105.8542"},
            {"127.0.0.2", "GB", "United Kingdom", "London", "51.5074", "-0.1278"},
    };
    private static final String[] PRECIP_TYPES = {"rain", "snow", "sleet"};
    private static final double SYNODIC_MONTH_DAYS = 29.530588853;
    /** A new moon: 2000-01-06 18:14 UTC, in seconds. */
    private static final long NEW_MOON_EPOCH = 947182440L;

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    public static StubServer start() {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/forecast/", StubServer::handleForecast);
        server.createContext("/ip", StubServer::handleIpLocation);
        server.start();
        return new StubServer(server);
    }

    public String weatherUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/forecast/";
    }

    public String ipLocationUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ip";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer stubServer = start();
        System.out.println("weather URL:     " + stubServer.weatherUrl());
        System.out.println("IP location URL: " + stubServer.ipLocationUrl());
        Thread.currentThread().join();
    }

    /**
     * Only the two addresses in the table get a location, by exact match on the caller's address;
     * any other caller gets a 404 with an error body, where a real lookup service would place it
     * anywhere.
     */
    private static void handleIpLocation(HttpExchange exchange) throws IOException {
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        for (String[] row : IP_TABLE) {
            if (row[0].equals(caller)) {
                send(exchange, 200, "{\"country_code\":\"" + row[1] + "\",\"country\":\"" + row[2] + "\",\"city\":\""
                        + row[3] + "\",\"latitude\":" + row[4] + ",\"longitude\":" + row[5] + "}");
                return;
            }
        }
        send(exchange, 404, "{\"error\":\"no location for address " + caller + "\"}");
    }

    private static void handleForecast(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/forecast/".length()).split(",");
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(parts[0]);
            lon = Double.parseDouble(parts[1]);
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":\"expected /forecast/<lat>,<lon>[,<time>]\"}");
            return;
        }
        boolean oneDay = parts.length > 2;
        long time = oneDay ? Long.parseLong(parts[2]) : System.currentTimeMillis() / 1000L;
        send(exchange, 200, forecast(lat, lon, time, oneDay));
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The forecast JSON: one day's 24 hours when a time was given, else 48 hours from now. */
    static String forecast(double lat, double lon, long time, boolean oneDay) {
        int offset = Math.max(-12, Math.min(14, (int) Math.round(lon / 15.0)));
        // The zone is an Etc/GMT name worked out from longitude alone (one hour per 15 degrees,
        // rounded, clamped to -12..14), not the place's regional zone. Etc/GMT names carry the
        // inverted sign, so longitude 105.85 gives offset 7 and "Etc/GMT-7".
        String timezone = offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
        long dayStart = Math.floorDiv(time + offset * 3600L, 86400L) * 86400L - offset * 3600L;
        long hourStart = oneDay ? dayStart : time - Math.floorMod(time, 3600L);
        int hours = oneDay ? 24 : 48;

        StringBuilder json = new StringBuilder();
        json.append("{\"latitude\":").append(lat).append(",\"longitude\":").append(lon)
                .append(",\"timezone\":\"").append(timezone).append("\",\"offset\":").append(offset)
                .append(",\"currently\":");
        appendPoint(json, new Point(lat, lon, time));
        json.append(",\"hourly\":{\"data\":[");
        for (int i = 0; i < hours; i++) {
            if (i > 0) json.append(',');
            appendPoint(json, new Point(lat, lon, hourStart + i * 3600L));
        }
        json.append("]},\"daily\":{\"data\":[");
        for (int d = 0; d < 8; d++) {
            if (d > 0) json.append(',');
            appendDay(json, lat, lon, offset, dayStart + d * 86400L);
        }
        return json.append("]}}").toString();
    }

    private static void appendPoint(StringBuilder json, Point p) {
        json.append("{\"time\":").append(p.time)
                .append(",\"summary\":\"").append(summary(p.icon, p.precipIntensity)).append("\",\"icon\":\"").append(p.icon)
                .append("\",\"temperature\":").append(num(p.temperature))
                .append(",\"apparentTemperature\":").append(num(p.apparentTemperature));
        appendCommon(json, p.dewPoint, p.humidity, p.pressure, p.windSpeed, p.windBearing, p.cloudCover, p.uvIndex,
                p.ozone, p.precipIntensity, p.precipProbability, p.precipType);
        json.append('}');
    }

    /** One day from its 24 hours: highs and lows, means, and the wettest hour's chance of rain. */
    private static void appendDay(StringBuilder json, double lat, double lon, int offset, long dayStart) {
        double max = -999, min = 999, apparentMax = -999, dewPoint = 0, humidity = 0, pressure = 0, wind = 0,
                cloud = 0, ozone = 0, intensity = 0, probability = 0;
        int uv = 0, bearing = 0;
        String precipType = "rain";
        for (int h = 0; h < 24; h++) {
            Point p = new Point(lat, lon, dayStart + h * 3600L);
            max = Math.max(max, p.temperature);
            min = Math.min(min, p.temperature);
            apparentMax = Math.max(apparentMax, p.apparentTemperature);
            dewPoint += p.dewPoint / 24;
            humidity += p.humidity / 24;
            pressure += p.pressure / 24;
            wind += p.windSpeed / 24;
            cloud += p.cloudCover / 24;
            ozone += p.ozone / 24;
            intensity += p.precipIntensity / 24;
            uv = Math.max(uv, p.uvIndex);
            if (h == 12) bearing = p.windBearing;
            if (p.precipProbability >= probability) {
                probability = p.precipProbability;
                precipType = p.precipType;
            }
        }
        String icon = icon(probability >= 0.5, precipType, wind, humidity, cloud, true);
        // Sunrise and sunset: the sun's half-day arc around local solar noon.
        double declination = declination(dayStart + 43200L);
        double cosHalfDay = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
        double halfDayHours = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHalfDay)))) / 15.0;
        double solarNoonHours = 12 + offset - lon / 15.0;
        json.append("{\"time\":").append(dayStart)
                .append(",\"summary\":\"").append(summary(icon, intensity)).append(" throughout the day.\",\"icon\":\"").append(icon)
                .append("\",\"temperatureMax\":").append(num(max)).append(",\"temperatureMin\":").append(num(min))
                .append(",\"apparentTemperatureMax\":").append(num(apparentMax));
        appendCommon(json, dewPoint, humidity, pressure, wind, bearing, cloud, uv, ozone, intensity, probability, precipType);
        json.append(",\"moonPhase\":").append(num(Math.floorMod(dayStart - NEW_MOON_EPOCH, (long) (SYNODIC_MONTH_DAYS * 86400))
                / (SYNODIC_MONTH_DAYS * 86400)))
                .append(",\"sunriseTime\":").append(dayStart + Math.round((solarNoonHours - halfDayHours) * 3600))
                .append(",\"sunsetTime\":").append(dayStart + Math.round((solarNoonHours + halfDayHours) * 3600))
                .append('}');
    }

    private static void appendCommon(StringBuilder json, double dewPoint, double humidity, double pressure, double windSpeed,
                                     int windBearing, double cloudCover, int uvIndex, double ozone, double precipIntensity,
                                     double precipProbability, String precipType) {
        json.append(",\"dewPoint\":").append(num(dewPoint)).append(",\"humidity\":").append(num(humidity))
                .append(",\"pressure\":").append(num(pressure)).append(",\"windSpeed\":").append(num(windSpeed))
                .append(",\"windBearing\":").append(windBearing).append(",\"cloudCover\":").append(num(cloudCover))
                .append(",\"uvIndex\":").append(uvIndex).append(",\"ozone\":").append(num(ozone))
                .append(",\"precipIntensity\":").append(num(precipIntensity))
                .append(",\"precipProbability\":").append(num(precipProbability))
                .append(",\"precipType\":\"").append(precipType).append('"');
    }

    private static String icon(boolean precipitating, String precipType, double windSpeed, double humidity,
                               double cloudCover, boolean daytime) {
        if (precipitating) return precipType;
        if (windSpeed >= 20) return "wind";
        if (humidity >= 0.93 && windSpeed < 4) return "fog";
        if (cloudCover >= 0.75) return "cloudy";
        if (cloudCover >= 0.35) return daytime ? "partly-cloudy-day" : "partly-cloudy-night";
        return daytime ? "clear-day" : "clear-night";
    }

    private static String summary(String icon, double precipIntensity) {
        switch (icon) {
            case "rain": return precipIntensity < 0.04 ? "Light Rain" : "Rain";
            case "snow": return precipIntensity < 0.04 ? "Light Snow" : "Snow";
            case "sleet": return "Sleet";
            case "wind": return "Windy";
            case "fog": return "Foggy";
            case "cloudy": return "Overcast";
            case "partly-cloudy-day":
            case "partly-cloudy-night": return "Partly Cloudy";
            default: return "Clear";
        }
    }

    /** The sun's declination in radians at a time in seconds. */
    private static double declination(long time) {
        double dayOfYear = Math.floorMod(time, 31557600L) / 86400.0;
        return Math.toRadians(23.44) * Math.sin(2 * Math.PI * (dayOfYear - 80) / 365.25);
    }

    private static String num(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** The weather at one place and hour, every value derived from latitude, longitude and time. */
    private static class Point {
        final long time;
        double temperature, apparentTemperature, dewPoint, humidity, pressure, windSpeed, cloudCover, ozone,
                precipIntensity, precipProbability;
        int windBearing, uvIndex;
        String precipType, icon;

        /**
         * Each value is made up from formulas over latitude, longitude and time, not observed or
         * forecast weather. The same place and hour therefore always give the same JSON, and one
         * place's answers change only as time moves.
         */
        Point(double lat, double lon, long time) {
            this.time = time;
            double latRad = Math.toRadians(lat);
            // Sun height: from the declination and the local solar hour.
            double declination = declination(time);
            double solarHour = Math.floorMod(time, 86400L) / 3600.0 + lon / 15.0;
            double sinElevation = Math.sin(latRad) * Math.sin(declination)
                    + Math.cos(latRad) * Math.cos(declination) * Math.cos(Math.toRadians(15 * (solarHour - 12)));
            // Slow weather swings (days) set clouds, wind and pressure; they differ by place.
            double days = time / 86400.0;
            double swing = 0.6 * Math.sin(2 * Math.PI * days / 3.7 + lat * 0.1 + lon * 0.05)
                    + 0.4 * Math.sin(2 * Math.PI * days / 1.3 + lon * 0.2);
            double gust = Math.sin(2 * Math.PI * days / 2.3 + lat * 0.3 - lon * 0.1);
            cloudCover = clamp(0.5 + 0.55 * swing);
            // Celsius: colder away from the equator, seasons by hemisphere (a month behind the sun),
            // warmest at 15:00 solar time.
            double season = Math.sin(2 * Math.PI * (Math.floorMod(time, 31557600L) / 86400.0 - 110) / 365.25) * Math.signum(lat);
            double celsius = 28 - 0.0065 * lat * lat + 0.15 * Math.abs(lat) * season
                    + 5 * (1 - 0.5 * cloudCover) * Math.cos(2 * Math.PI * (solarHour - 15) / 24);
            temperature = celsius * 9 / 5 + 32;
            humidity = clamp(0.4 + 0.45 * cloudCover + 0.1 * Math.cos(2 * Math.PI * (solarHour - 4) / 24));
            double gamma = Math.log(humidity) + 17.62 * celsius / (243.12 + celsius);
            dewPoint = 243.12 * gamma / (17.62 - gamma) * 9 / 5 + 32;
            windSpeed = 2 + 14 * Math.abs(gust) + 8 * Math.max(0, swing);
            windBearing = (int) Math.floorMod(Math.round(180 + 180 * gust + lon), 360L);
            pressure = 1013 - 18 * swing;
            ozone = 300 + 40 * Math.abs(Math.sin(latRad)) + 20 * season;
            precipProbability = clamp((cloudCover - 0.6) / 0.4);
            precipIntensity = precipProbability >= 0.5 ? 0.01 + 0.2 * (precipProbability - 0.5) : 0;
            precipType = PRECIP_TYPES[temperature <= 32 ? 1 : temperature <= 36 ? 2 : 0];
            uvIndex = (int) Math.round(Math.max(0, 12 * sinElevation * sinElevation * Math.signum(sinElevation)) * (1 - 0.6 * cloudCover));
            if (temperature <= 50 && windSpeed >= 3) {
                double v = Math.pow(windSpeed, 0.16);
                apparentTemperature = 35.74 + 0.6215 * temperature - 35.75 * v + 0.4275 * temperature * v;
            } else if (temperature >= 80) {
                apparentTemperature = temperature + 0.5 * (temperature - 80) * humidity;
            } else {
                apparentTemperature = temperature;
            }
            icon = icon(precipProbability >= 0.5, precipType, windSpeed, humidity, cloudCover, sinElevation > 0);
        }

        private static double clamp(double value) {
            return Math.max(0, Math.min(1, value));
        }
    }
}
