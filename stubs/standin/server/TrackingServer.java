// Stand-in for the tracking server (openapi.tracking.example): takes the JSON arrays of events that
// the app's tracking POSTs to its log hub, keeps every event it received, and answers with the count.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackingServer {
    public static final String HOST = "openapi.tracking.example";
    public static final String PATH = "/SDKBase/loghub/v2/addRawJsonArray";
    private static TrackingServer instance;

    private final List<JsonObject> events = new CopyOnWriteArrayList<>();

    private TrackingServer() {
    }

    /** Starts the stand-in server (once) with this host's route. */
    public static synchronized TrackingServer start() {
        if (instance == null) {
            instance = new TrackingServer();
            StandInServer.start().route(HOST, PATH, instance::handle);
        }
        return instance;
    }

    private StandInServer.Response handle(StandInServer.Request request) {
        if (!"POST".equals(request.method)) {
            return StandInServer.Response.status(405, "{\"error\":\"POST only\"}");
        }
        JsonArray array;
        try {
            array = JsonParser.parseString(request.body).getAsJsonArray();
        } catch (RuntimeException e) {
            return StandInServer.Response.status(400, "{\"error\":\"body is not a JSON array\"}");
        }
        for (JsonElement event : array) {
            if (!event.isJsonObject()) {
                return StandInServer.Response.status(400, "{\"error\":\"events must be objects\"}");
            }
        }
        for (JsonElement event : array) {
            events.add(event.getAsJsonObject());
        }
        return StandInServer.Response.ok("{\"code\":0,\"received\":" + array.size() + "}");
    }

    /** Every event received so far, in order. */
    public List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    public void clear() {
        events.clear();
    }
}
