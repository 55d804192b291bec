package com.appharbr.sdk.configuration.model.adnetworks;

/** A network's object-search settings, with the depth for JSON searches ("jsonMD"). */
public class RefGenericConfigAdNetworksDetails extends RefConfigAdNetworksDetails {
    private int jsonMD;

    public int getJsonMD() {
        return jsonMD;
    }
}
