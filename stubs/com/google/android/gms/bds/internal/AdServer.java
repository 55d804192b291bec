// Stand-in for the Google mobile ads SDK's ad server: it answers an ad unit's request with the creative the caller queued for it.
package com.google.android.gms.bds.internal;

import android.os.Bundle;

import com.google.android.gms.bds.AdapterResponseInfo;
import com.google.android.gms.bds.ResponseInfo;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AdServer {
    /**
     * One answer: the mediation adapter that filled, its credentials, the creative's id and its content (HTML, or
     * for native ads a JSON object of the assets).
     */
    public static final class Creative {
        public final String adapterClassName;
        public final Bundle credentials;
        public final String creativeId;
        public final String content;

        public Creative(String adapterClassName, Bundle credentials, String creativeId, String content) {
            this.adapterClassName = adapterClassName;
            this.credentials = credentials != null ? credentials : new Bundle();
            this.creativeId = creativeId;
            this.content = content;
        }

        public ResponseInfo responseInfo() {
            return new ResponseInfo(UUID.randomUUID().toString(), adapterClassName,
                    Collections.singletonList(new AdapterResponseInfo(adapterClassName, null, credentials)));
        }
    }

    private static final Map<String, Deque<Creative>> QUEUED = new HashMap<>();

    private AdServer() {
    }

    public static synchronized void serve(String adUnitId, Creative creative) {
        QUEUED.computeIfAbsent(adUnitId, k -> new ArrayDeque<>()).add(creative);
    }

    /**
     * The next creative for the unit, or null when there is none (no fill).
     */
    public static synchronized Creative next(String adUnitId) {
        Deque<Creative> queue = QUEUED.get(adUnitId);
        return queue != null ? queue.poll() : null;
    }

    public static synchronized void clear() {
        QUEUED.clear();
    }
}
