package com.appharbr.sdk.configuration.model.adnetworks;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Common part of a network's reflection settings in the SDK configuration: the search depth
 * ("md") and the expected length or field count ("ml"). Read by Gson.
 */
public class RefConfigAdNetworksDetails {
    protected int md;
    protected int ml;

    public int getMd() {
        return md;
    }

    public int getMl() {
        return ml;
    }

    /** The search depth to use for this network and format. */
    public int getActualMd(AdSdk adSdk, AdFormat adFormat) {
        return md;
    }
}
