// Stand-in for the ad-quality SDK's report server: the event, ad report, impression, debug and abnormal-ad endpoints,
// on the host of the block list's apiUrl and on the compiled default hosts of the request classes.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Takes a report POSTed to an endpoint under an api path: a form-encoded body (event, report, init, debug) or a JSON
 * object (the abnormal-ad upload, which must hold an "abnormal_ads" array). It keeps each report it accepted and
 * answers 200 with "{}", the empty response model; a body it cannot read gets 400. failNext(code, times, text) makes
 * the next requests with that text fail with that code, as a failing server would.
 */
public final class ReportServer {
    /** The hosts of the request classes' compiled apiUrl defaults. */
    public static final String[] DEFAULT_HOSTS = {"gateway.example", "gw.adverify.example", "gw.adservice.example",
            "gw.adsgateway.example", "reports.adquality.example", "gw.example"};
    public static final String[] ENDPOINTS = {"event", "report", "init", "debug", "v2/sdkabn"};
    public static final String ABNORMAL = "v2/sdkabn";
    private static ReportServer instance;

    /** One accepted report: the endpoint it was sent to and its fields. */
    public static final class Report {
        public final String host;
        public final String endpoint;
        public final JsonObject fields;

        Report(String host, String endpoint, JsonObject fields) {
            this.host = host;
            this.endpoint = endpoint;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return endpoint + "@" + host + " " + fields;
        }
    }

    private final List<Report> reports = new CopyOnWriteArrayList<>();
    private final AtomicInteger failures = new AtomicInteger();
    private volatile int failCode;
    private volatile String failMarker;

    private ReportServer() {
    }

    /** Starts the stand-in server (once) with the report routes. */
    public static synchronized ReportServer start() {
        if (instance == null) {
            instance = new ReportServer();
            StandInServer server = StandInServer.start();
            JsonObject blockList = JsonParser.parseString(ConfigServer.read("block_list.json")).getAsJsonObject();
            List<String[]> bases = new ArrayList<>();
            for (String host : DEFAULT_HOSTS) {
                bases.add(new String[]{host, "/api/"});
            }
            if (blockList.has("apiUrl")) {
                String apiUrl = blockList.get("apiUrl").getAsString().substring(2);
                int slash = apiUrl.indexOf('/');
                bases.add(new String[]{apiUrl.substring(0, slash), apiUrl.substring(slash)});
            }
            for (String[] base : bases) {
                for (String endpoint : ENDPOINTS) {
                    server.route(base[0], base[1] + endpoint, request -> instance.handle(request, endpoint));
                }
            }
        }
        return instance;
    }

    private StandInServer.Response handle(StandInServer.Request request, String endpoint) {
        if (!"POST".equals(request.method)) {
            return StandInServer.Response.status(405, "{\"error\":\"POST only\"}");
        }
        String marker = failMarker;
        if (marker != null && request.body.contains(marker) && failures.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
            return StandInServer.Response.status(failCode, "{\"error\":\"failing\"}");
        }
        JsonObject fields;
        try {
            String type = request.header("content-type");
            fields = type != null && type.startsWith("application/json")
                    ? JsonParser.parseString(request.body).getAsJsonObject() : parseForm(request.body);
        } catch (RuntimeException e) {
            return StandInServer.Response.status(400, "{\"error\":\"unreadable body\"}");
        }
        if (fields.size() == 0 || ABNORMAL.equals(endpoint) && !(fields.get("abnormal_ads") instanceof JsonArray)) {
            return StandInServer.Response.status(400, "{\"error\":\"missing fields\"}");
        }
        reports.add(new Report(request.host, endpoint, fields));
        return StandInServer.Response.ok("{}");
    }

    /** name=value pairs joined by '&'; a value that is JSON text is kept as JSON. */
    private static JsonObject parseForm(String body) {
        JsonObject fields = new JsonObject();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("not a form: " + pair);
            }
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            JsonElement json = null;
            if (value.startsWith("{") || value.startsWith("[")) {
                try {
                    json = JsonParser.parseString(value);
                } catch (RuntimeException notJson) {
                    json = null;
                }
            }
            fields.add(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    json != null ? json : new JsonPrimitive(value));
        }
        return fields;
    }

    /** The next {@code times} report requests whose body holds {@code text} are answered with {@code code}, not kept. */
    public void failNext(int code, int times, String text) {
        failCode = code;
        failMarker = text;
        failures.set(times);
    }

    /** Every report accepted so far, in order. */
    public List<Report> reports() {
        return new ArrayList<>(reports);
    }

    /** The reports accepted at one endpoint. */
    public List<Report> reports(String endpoint) {
        List<Report> out = new ArrayList<>();
        for (Report r : reports) {
            if (r.endpoint.equals(endpoint)) {
                out.add(r);
            }
        }
        return out;
    }

    public void clear() {
        reports.clear();
        failures.set(0);
    }
}
