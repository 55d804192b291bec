// Stand-in for the ad networks' ad servers (InMobi, BidMachine, Chartboost banners): a placement's load is answered with the creative the caller queued for it.
package standin.ads;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public final class CreativeServer {
    /** One answer: the creative's id and its markup (HTML, or a native ad's JSON). */
    public static final class Creative {
        public final String creativeId;
        public final String markup;

        public Creative(String creativeId, String markup) {
            this.creativeId = creativeId;
            this.markup = markup;
        }
    }

    private static final Map<String, Deque<Creative>> QUEUED = new HashMap<>();

    private CreativeServer() {
    }

    /** Queues a creative for the next load of the network's placement. */
    public static synchronized void serve(String network, String placement, Creative creative) {
        QUEUED.computeIfAbsent(network + "/" + placement, k -> new ArrayDeque<>()).add(creative);
    }

    /** The next creative of the placement, or null when there is none (no fill). */
    public static synchronized Creative next(String network, String placement) {
        Deque<Creative> queue = QUEUED.get(network + "/" + placement);
        return queue != null ? queue.poll() : null;
    }

    public static synchronized void clear() {
        QUEUED.clear();
    }
}
