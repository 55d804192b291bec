// Stand-in for the Fyber marketplace SDK's spot manager: the ad spots loaded so far, by id.
package com.gzber.inneractive.sdk.external;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, InneractiveAdSpot> spots = new ConcurrentHashMap<>();

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public void add(InneractiveAdSpot spot) {
        spots.put("spot-" + ids.incrementAndGet(), spot);
    }

    void remove(InneractiveAdSpot spot) {
        spots.values().remove(spot);
    }
}
