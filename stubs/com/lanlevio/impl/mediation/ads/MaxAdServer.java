// Stand-in for the mediation SDK's ad server: it answers an ad unit's load with the creative the caller queued for it.
package com.lanlevio.impl.mediation.ads;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public final class MaxAdServer
{
    /**
     * One answer: the network that won the waterfall, its adapter, the creative's id and its HTML. Without HTML the
     * network's adapter loads the ad for its placement (through MaxMediationHost) and its SDK renders it.
     */
    public static final class Creative
    {
        public final String networkName;
        public final String adapterClassName;
        public final String networkPlacement;
        public final String creativeId;
        public final String html;

        public Creative(final String networkName, final String adapterClassName, final String networkPlacement, final String creativeId, final String html)
        {
            this.networkName = networkName;
            this.adapterClassName = adapterClassName;
            this.networkPlacement = networkPlacement;
            this.creativeId = creativeId;
            this.html = html;
        }
    }

    private static final Map<String, Deque<Creative>> QUEUED = new HashMap<>();

    private MaxAdServer() { }

    /**
     * Queues a creative for the next load of the ad unit.
     */
    public static synchronized void serve(final String adUnitId, final Creative creative)
    {
        QUEUED.computeIfAbsent( adUnitId, k -> new ArrayDeque<>() ).add( creative );
    }

    /**
     * The next creative for the unit, or null when there is none (no fill).
     */
    static synchronized Creative next(final String adUnitId)
    {
        final Deque<Creative> queue = QUEUED.get( adUnitId );
        return queue != null ? queue.poll() : null;
    }

    public static synchronized void clear()
    {
        QUEUED.clear();
    }
}
