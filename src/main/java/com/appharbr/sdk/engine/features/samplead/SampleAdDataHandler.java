package com.appharbr.sdk.engine.features.samplead;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import p.haeg.mediation.AdPayload;

/**
 * Remembers which creatives have had a sample sent, so one creative of an ad unit is sampled
 * once: a sample is due until one has been saved for the payload's ad unit and creative.
 */
public final class SampleAdDataHandler {
    private static final SampleAdDataHandler INSTANCE = new SampleAdDataHandler();

    private final Map<String, Long> sentSamples = new ConcurrentHashMap<>();

    private SampleAdDataHandler() {
    }

    public static SampleAdDataHandler getInstance() {
        return INSTANCE;
    }

    public boolean shouldSendSample(AdPayload payload) {
        return payload != null && !sentSamples.containsKey(key(payload));
    }

    /** Records that the payload's sample was sent, with the time it was sent. */
    public void saveOrUpdateSample(AdPayload payload) {
        if (payload != null) {
            sentSamples.put(key(payload), System.currentTimeMillis());
        }
    }

    private static String key(AdPayload payload) {
        return payload.getAdUnit() + "|" + payload.getSessionId();
    }
}
