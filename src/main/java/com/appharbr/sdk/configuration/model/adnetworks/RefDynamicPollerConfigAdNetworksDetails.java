package com.appharbr.sdk.configuration.model.adnetworks;

/** A network's poller settings: first delay, overall timeout and the delay's growth factor. */
public class RefDynamicPollerConfigAdNetworksDetails extends RefConfigAdNetworksDetails {
    private long initialDelayMS;
    private long timeoutMS;
    private int delayMultiplayer;

    public long getInitialDelayMS() {
        return initialDelayMS;
    }

    public long getTimeoutMS() {
        return timeoutMS;
    }

    public int getDelayMultiplayer() {
        return delayMultiplayer;
    }

    /** Kotlin callers destructure the settings as (initial delay, timeout, multiplier). */
    public long component1() {
        return initialDelayMS;
    }

    public long component2() {
        return timeoutMS;
    }

    public int component3() {
        return delayMultiplayer;
    }
}
