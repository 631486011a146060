/*
 * Replacement of the fleet server, which can't be had here: one small HTTP server on this machine
 * that serves every endpoint the app calls, computing each answer from stubs/server/fleet-data.json
 * and the request. Each vehicle repeats its day of the data file (stops at places, driving between
 * them) on every day of the last week, so today and yesterday always have messages.
 */
package rs.belrevia.mobtrack24.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request is routed by the last segment of its URL path. The sign-in and JSON endpoints
 * check the userName and password query parameters against the data file's accounts. The address
 * call reads them from the SOAP body instead, the report list from a JSON login, and ReportServer
 * also needs Basic authorization built from reportAccount. Vehicle messages are made on demand:
 * day lays out one vehicle's stops and straight-line drives for one date, messages collects those
 * days from DAYS_KEPT days back through today and cuts them to the asked window and to now, and
 * tripStops groups them into stop and trip rows. Any RuntimeException while answering goes back as
 * status 400 with its text.
 */
public class FleetServer {
    private static final int DAYS_KEPT = 7;
    private static final ZoneId ZONE = ZoneId.systemDefault();

    private final JsonObject data;
    private final Gson gson = new Gson();
    private final HttpServer server;

    /** One position message of a vehicle. */
    static final class Msg {
        final long time;
        final double lat, lon;
        final int speed, angle;

        Msg(long time, double lat, double lon, int speed, int angle) {
            this.time = time;
            this.lat = lat;
            this.lon = lon;
            this.speed = speed;
            this.angle = angle;
        }
    }

    private FleetServer(String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free port of the loopback address. */
    public static FleetServer start() throws IOException {
        return new FleetServer("stubs/server/fleet-data.json");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            switch (name) {
                case "EnterAppJson":
                    JsonObject account = account(query.get("userName"), query.get("password"));
                    Map<String, Object> user = new LinkedHashMap<>();
                    user.put("User", account == null ? null : Map.of("ClientID", account.get("clientId").getAsInt()));
                    send(exchange, 200, "application/json", new GsonBuilder().serializeNulls().create().toJson(user));
                    return;
                case "GetAddress.asmx":
                    if (account(xml(body, "userName"), xml(body, "pass")) == null) {
                        send(exchange, 500, "text/xml", "<soap:Fault>Unauthorized</soap:Fault>");
                        return;
                    }
                    String address = address(Double.parseDouble(xml(body, "lat")), Double.parseDouble(xml(body, "lon")));
                    send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetAddressForCoordinatesMobtrackResponse><GetAddressForCoordinatesMobtrackResult>"
                            + address.replace("&", "&amp;").replace("<", "&lt;") + "</GetAddressForCoordinatesMobtrackResult></GetAddressForCoordinatesMobtrackResponse></soap:Body></soap:Envelope>");
                    return;
                case "GetReports":
                    JsonObject login = JsonParser.parseString(body).getAsJsonObject();
                    JsonObject reportsAccount = account(login.get("UserName").getAsString(), login.get("Password").getAsString());
                    if (reportsAccount == null) {
                        send(exchange, 401, "application/json", "{}");
                        return;
                    }
                    send(exchange, 200, "application/json", gson.toJson(Map.of("List", reportList(reportsAccount))));
                    return;
                case "ReportServer":
                    report(exchange, query);
                    return;
                default:
                    if (account(query.get("userName"), query.get("password")) == null) {
                        send(exchange, 401, "application/json", "{}");
                        return;
                    }
                    send(exchange, 200, "application/json", gson.toJson(json(name, query)));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private Object json(String name, Map<String, String> query) {
        switch (name) {
            case "GetClientLastMsgAppJson":
                return lastMessages(Integer.parseInt(query.get("clientID")));
            case "GetObjectInfoAppJson":
                return objectInfo(object(Integer.parseInt(query.get("objectID"))));
            case "GetObjectMessagesAppJson":
                List<Object> messages = new ArrayList<>();
                for (Msg m : messages(object(Integer.parseInt(query.get("objectID"))), time(query.get("dateFrom")), time(query.get("dateTo")))) {
                    messages.add(Map.of("X", m.lon, "Y", m.lat, "GpsTime", gpsTime(m.time), "VectorSpeed", m.speed, "VectorAngle", m.angle));
                }
                return Map.of("Messages", messages);
            case "GetObjectTripStopsAppJson":
                return Map.of("TripStops", tripStops(messages(object(Integer.parseInt(query.get("objectID"))), time(query.get("dateFrom")), time(query.get("dateTo"))),
                        Long.parseLong(query.get("minStop")), Long.parseLong(query.get("minTrip"))));
            default:
                throw new IllegalArgumentException("unknown endpoint " + name);
        }
    }

    // ---- data ----

    private JsonObject account(String email, String password) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("email").getAsString().equals(email) && account.get("password").getAsString().equals(password)) {
                return account;
            }
        }
        return null;
    }

    private JsonObject object(int id) {
        for (JsonElement e : data.getAsJsonArray("objects")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no object " + id);
    }

    private JsonObject place(String name) {
        for (JsonElement e : data.getAsJsonArray("places")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no place " + name);
    }

    /** The address of the nearest place, or the distance to it when it is more than a kilometre away. */
    String address(double lat, double lon) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            double d = distanceKm(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        return best <= 1 ? nearest.get("address").getAsString()
                : String.format(Locale.US, "%.1f km od: %s", best, nearest.get("address").getAsString());
    }

    // ---- movement ----

    /** The messages of one vehicle's day, shifted by its offset: standing every 10 minutes, driving every 2 minutes. */
    List<Msg> day(JsonObject object, LocalDate date) {
        List<Msg> messages = new ArrayList<>();
        long offset = object.get("offset").getAsInt() * 1000L;
        JsonArray stops = object.getAsJsonArray("day");
        for (int i = 0; i < stops.size(); i++) {
            JsonArray stop = stops.get(i).getAsJsonArray();
            JsonObject p = place(stop.get(0).getAsString());
            double lat = p.get("lat").getAsDouble(), lon = p.get("lon").getAsDouble();
            int arrive = minutes(stop.get(1).getAsString()), leave = minutes(stop.get(2).getAsString());
            for (int t = arrive; t < leave; t += 10) {
                messages.add(new Msg(epoch(date, t) + offset, lat, lon, 0, 0));
            }
            messages.add(new Msg(epoch(date, leave) + offset, lat, lon, 0, 0));
            if (i + 1 < stops.size()) {
                JsonArray next = stops.get(i + 1).getAsJsonArray();
                JsonObject q = place(next.get(0).getAsString());
                double lat2 = q.get("lat").getAsDouble(), lon2 = q.get("lon").getAsDouble();
                int arriveNext = minutes(next.get(1).getAsString());
                int speed = (int) Math.round(distanceKm(lat, lon, lat2, lon2) / ((arriveNext - leave) / 60.0));
                int angle = (int) Math.round((Math.toDegrees(Math.atan2(lon2 - lon, lat2 - lat)) + 360) % 360);
                for (int t = leave + 2; t < arriveNext; t += 2) {
                    double f = (t - leave) / (double) (arriveNext - leave);
                    messages.add(new Msg(epoch(date, t) + offset, lat + (lat2 - lat) * f, lon + (lon2 - lon) * f, speed, angle));
                }
            }
        }
        return messages;
    }

    /** The vehicle's messages between two times, both included, within the kept week and none after now. */
    List<Msg> messages(JsonObject object, long from, long to) {
        to = Math.min(to, System.currentTimeMillis());
        List<Msg> messages = new ArrayList<>();
        LocalDate today = LocalDate.now(ZONE);
        for (LocalDate d = today.minusDays(DAYS_KEPT); !d.isAfter(today); d = d.plusDays(1)) {
            for (Msg m : day(object, d)) {
                if (m.time >= from && m.time <= to) {
                    messages.add(m);
                }
            }
        }
        return messages;
    }

    /** Standing runs of at least minStop seconds are stops; what lies between them is a trip. */
    List<Object> tripStops(List<Msg> messages, long minStop, long minTrip) {
        List<int[]> stops = new ArrayList<>();
        for (int i = 0; i < messages.size(); ) {
            int j = i;
            while (j + 1 < messages.size() && messages.get(j + 1).speed == 0 && messages.get(i).speed == 0) {
                j++;
            }
            if (messages.get(i).speed == 0 && (messages.get(j).time - messages.get(i).time) / 1000 >= minStop) {
                stops.add(new int[]{i, j});
            }
            i = j + 1;
        }
        List<Object> result = new ArrayList<>();
        int tripStart = 0;
        for (int[] stop : stops) {
            addTrip(result, messages, tripStart, stop[0], minTrip);
            Msg first = messages.get(stop[0]);
            Map<String, Object> row = row(first, 0, (messages.get(stop[1]).time - first.time) / 1000);
            row.put("Address", address(first.lat, first.lon));
            result.add(row);
            tripStart = stop[1];
        }
        addTrip(result, messages, tripStart, messages.size() - 1, minTrip);
        return result;
    }

    private void addTrip(List<Object> result, List<Msg> messages, int from, int to, long minTrip) {
        double km = km(messages, from, to);
        int maxSpeed = maxSpeed(messages, from, to);
        if (maxSpeed == 0) {
            return;
        }
        long seconds = (messages.get(to).time - messages.get(from).time) / 1000;
        if (seconds < minTrip) {
            return;
        }
        Map<String, Object> row = row(messages.get(from), seconds, 0);
        row.put("Address", "");
        row.put("Milage", round(km));
        row.put("AvgSpeed", round(km / (seconds / 3600.0)));
        row.put("MaxSpeed", maxSpeed);
        row.put("FuelUsage", round(km * 0.09));
        result.add(row);
    }

    /** Kilometres driven from one message to another. */
    private static double km(List<Msg> messages, int from, int to) {
        double km = 0;
        for (int i = from + 1; i <= to; i++) {
            Msg a = messages.get(i - 1), b = messages.get(i);
            km += distanceKm(a.lat, a.lon, b.lat, b.lon);
        }
        return km;
    }

    /** The top speed after one message up to another. */
    private static int maxSpeed(List<Msg> messages, int from, int to) {
        int maxSpeed = 0;
        for (int i = from + 1; i <= to; i++) {
            maxSpeed = Math.max(maxSpeed, messages.get(i).speed);
        }
        return maxSpeed;
    }

    private Map<String, Object> row(Msg m, long tripSeconds, long stopSeconds) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("Beginning", gpsTime(m.time));
        row.put("Lat", m.lat);
        row.put("Lon", m.lon);
        row.put("TripPeriod", tripSeconds);
        row.put("StopPeriod", stopSeconds);
        return row;
    }

    /** The last message up to now of a vehicle. */
    Msg lastMessage(JsonObject object) {
        List<Msg> week = messages(object, 0, System.currentTimeMillis());
        return week.get(week.size() - 1);
    }

    private Map<String, Object> lastMessages(int clientId) {
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            known |= e.getAsJsonObject().get("clientId").getAsInt() == clientId;
        }
        if (!known) {
            throw new IllegalArgumentException("no client " + clientId);
        }
        List<Object> groups = new ArrayList<>(), objects = new ArrayList<>(), messages = new ArrayList<>();
        List<Object> dataSources = new ArrayList<>(), values = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("groups")) {
            groups.add(Map.of("GroupID", e.getAsJsonObject().get("id").getAsInt(), "GroupName", e.getAsJsonObject().get("name").getAsString()));
        }
        for (JsonElement e : data.getAsJsonArray("objects")) {
            JsonObject o = e.getAsJsonObject();
            int id = o.get("id").getAsInt();
            objects.add(Map.of("ObjectID", id, "GroupID", o.get("group").getAsInt(), "Number", o.get("number").getAsString(),
                    "Name", o.get("name").getAsString(), "Comment", o.get("comment").getAsString()));
            Msg m = lastMessage(o);
            messages.add(Map.of("ObjectID", id, "X", m.lon, "Y", m.lat, "GpsTime", gpsTime(m.time), "VectorSpeed", m.speed, "VectorAngle", m.angle));
            // The ignition ("Start") source: on while driving, else as the data file says.
            dataSources.add(Map.of("DataSourceID", 1000 + id, "Name", "Start", "ObjectID", id));
            dataSources.add(Map.of("DataSourceID", 2000 + id, "Name", "Fuel", "ObjectID", id));
            values.add(Map.of("DataSourceID", 1000 + id, "Value", m.speed > 0 ? 1 : o.get("ignition").getAsInt()));
            values.add(Map.of("DataSourceID", 2000 + id, "Value", 40));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("Groups", groups);
        result.put("Objects", objects);
        result.put("Messages", messages);
        result.put("DataSources", dataSources);
        result.put("Data", values);
        return result;
    }

    private Map<String, Object> objectInfo(JsonObject o) {
        return Map.of(
                "Objects", List.of(Map.of("ObjectID", o.get("id").getAsInt(), "Number", o.get("number").getAsString(),
                        "Manufacturer", o.get("manufacturer").getAsString(), "Color", o.get("color").getAsString(),
                        "Comment", o.get("comment").getAsString(), "Name", o.get("name").getAsString())),
                "SimCards", List.of(Map.of("GsmNumber", o.get("gsm").getAsString(), "IpAddress", o.get("ip").getAsString())),
                "Modules", List.of(Map.of("ImletVersion", o.get("imlet").getAsString(), "SerialNumber", o.get("serial").getAsString(),
                        "Imei", o.get("imei").getAsString())));
    }

    // ---- reports ----

    private List<Object> reportList(JsonObject account) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("reports")) {
            JsonObject r = e.getAsJsonObject();
            List<Object> params = new ArrayList<>();
            for (JsonElement p : r.getAsJsonArray("params")) {
                String name = p.getAsString();
                String value = name.equals("userName") ? account.get("email").getAsString()
                        : name.equals("pass") ? account.get("password").getAsString() : "";
                params.add(Map.of("Name", name, "Value", value));
            }
            list.add(Map.of("ReportTitle", r.get("title").getAsString(), "ReportUrl", r.get("url").getAsString(), "Parameters", params));
        }
        return list;
    }

    private void report(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject reportAccount = data.getAsJsonObject("reportAccount");
        String expected = "Basic " + Base64.getEncoder().encodeToString((reportAccount.get("user").getAsString() + ":"
                + reportAccount.get("password").getAsString()).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ReportServer\"");
            send(exchange, 401, "text/html", "<html><body>401</body></html>");
            return;
        }
        if (account(query.get("userName"), query.get("pass")) == null) {
            send(exchange, 403, "text/html", "<html><body>403</body></html>");
            return;
        }
        String name = query.keySet().iterator().next();
        LocalDate today = LocalDate.now(ZONE);
        LocalDate from = query.containsKey("DayFromParam") ? LocalDate.parse(query.get("DayFromParam")) : today;
        LocalDate to = query.containsKey("DayToParam") ? LocalDate.parse(query.get("DayToParam")) : from;
        StringBuilder rows = new StringBuilder();
        for (JsonElement e : data.getAsJsonArray("objects")) {
            JsonObject o = e.getAsJsonObject();
            if (query.containsKey("vehicleidparam") && o.get("id").getAsInt() != Integer.parseInt(query.get("vehicleidparam"))) {
                continue;
            }
            List<Msg> messages = messages(o, epoch(from, 0), epoch(to, 24 * 60) - 1);
            String cells;
            if (name.endsWith("MessageAboutStoppedVehicles")) {
                Msg last = lastMessage(o);
                long minutes = (System.currentTimeMillis() - lastMove(o, last)) / 60000;
                if (last.speed > 0 || minutes < Long.parseLong(query.get("stoppedMinutes"))) {
                    continue;
                }
                cells = cell(address(last.lat, last.lon)) + cell(minutes + " min");
            } else if (name.endsWith("VehiclesFirstMoveAndStop")) {
                Msg move = null, stop = null;
                for (Msg m : messages) {
                    if (move == null && m.speed > 0) move = m;
                    if (move != null && stop == null && m.speed == 0) stop = m;
                }
                cells = cell(move == null ? "-" : clock(move.time)) + cell(stop == null ? "-" : clock(stop.time));
            } else {
                int last = messages.size() - 1;
                cells = cell(String.format(Locale.US, "%.1f km", km(messages, 0, last))) + cell(maxSpeed(messages, 0, last) + " km/h");
            }
            rows.append("<TR>").append(cell(o.get("number").getAsString())).append(cells).append("</TR>");
        }
        send(exchange, 200, "text/html; charset=utf-8", "<HTML><BODY><DIV style=\"font-family:Tahoma\">" + name + " " + from + " - " + to
                + "</DIV><TABLE style=\"border:1px solid\">" + rows + "</TABLE></BODY></HTML>");
    }

    private long lastMove(JsonObject object, Msg last) {
        long moved = 0;
        for (Msg m : messages(object, 0, last.time)) {
            if (m.speed > 0) moved = m.time;
        }
        return moved == 0 ? epoch(LocalDate.now(ZONE).minusDays(DAYS_KEPT), 0) : moved;
    }

    private static String cell(String text) {
        return "<TD style=\"padding:2px\">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</TD>";
    }

    // ---- helpers ----

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String xml(String body, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(body);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&") : null;
    }

    private static long time(String localDateTime) {
        return LocalDateTime.parse(localDateTime).atZone(ZONE).toInstant().toEpochMilli();
    }

    private static int minutes(String hhmm) {
        return LocalTime.parse(hhmm).toSecondOfDay() / 60;
    }

    private static long epoch(LocalDate date, int minutes) {
        return date.atStartOfDay(ZONE).plusMinutes(minutes).toInstant().toEpochMilli();
    }

    private static String gpsTime(long time) {
        return "/Date(" + time + DateTimeFormatter.ofPattern("xx").format(Instant.ofEpochMilli(time).atZone(ZONE)) + ")/";
    }

    private static String clock(long time) {
        return DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochMilli(time).atZone(ZONE));
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
