// Stand-in for Prebid Mobile's network task: it answers a config id's bid request with the OpenRTB response the caller queued for it.
package org.prebid.mobile.rendering.networking;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class BaseNetworkTask {
    private static final Map<String, Deque<String>> QUEUED = new HashMap<>();

    private BaseNetworkTask() {
    }

    public static synchronized void serve(String configId, String responseJson) {
        QUEUED.computeIfAbsent(configId, k -> new ArrayDeque<>()).add(responseJson);
    }

    /**
     * The next response for the config id, or null when the server has none (no bids).
     */
    public static synchronized String fetch(String configId) {
        Deque<String> queue = QUEUED.get(configId);
        return queue != null ? queue.poll() : null;
    }

    public static synchronized void clear() {
        QUEUED.clear();
    }
}
