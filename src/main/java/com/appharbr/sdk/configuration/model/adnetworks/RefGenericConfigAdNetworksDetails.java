package com.appharbr.sdk.configuration.model.adnetworks;

/** A network's object-search settings, with the depths for JSON searches ("jsonMD") and VAST ads' views ("vastMD"). */
public class RefGenericConfigAdNetworksDetails extends RefConfigAdNetworksDetails {
    private int jsonMD;
    private int vastMD;

    public int getJsonMD() {
        return jsonMD;
    }

    public int getVastMD() {
        return vastMD;
    }
}
