package com.appharbr.sdk.configuration.model.adapter;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of the SDK configuration's "adapters" list: for a format, which network each
 * mediation adapter class name stands for. Read by Gson.
 */
public class RefAdapterConfigDetails {
    private AdFormat adFormat;
    private Map<String, AdSdk> adapters = new HashMap<>();

    public AdFormat getAdFormat() {
        return adFormat;
    }

    /** The network of this adapter class name, or null when the entry does not name it. */
    public AdSdk getAdSdkByAdapterName(String adapterName) {
        return adapters == null ? null : adapters.get(adapterName);
    }
}
