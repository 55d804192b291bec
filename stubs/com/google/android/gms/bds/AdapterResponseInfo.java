// Stand-in for the Google mobile ads SDK's record of one mediation adapter's answer.
package com.google.android.gms.bds;

import android.os.Bundle;

/**
 * The SDK's class also reports latency and ad source details.
 */
public final class AdapterResponseInfo {
    private final String adapterClassName;
    private final AdError adError;
    private final Bundle credentials;

    public AdapterResponseInfo(String adapterClassName, AdError adError, Bundle credentials) {
        this.adapterClassName = adapterClassName;
        this.adError = adError;
        this.credentials = credentials;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public AdError getAdError() {
        return adError;
    }

    public Bundle getCredentials() {
        return credentials;
    }
}
