package com.appharbr.sdk.adapter;

/**
 * Direct-mediation access: the app verifies ads itself through this manager.
 */
public class AdQualityAdapterManager {
    private volatile boolean mediationIntegrated;

    public boolean isMediationIntegrated() {
        return mediationIntegrated;
    }
}
