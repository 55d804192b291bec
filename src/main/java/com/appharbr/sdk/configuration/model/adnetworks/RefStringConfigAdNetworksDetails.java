package com.appharbr.sdk.configuration.model.adnetworks;

/** A network's string-search settings: the key to look for and the pattern to cut with. */
public class RefStringConfigAdNetworksDetails extends RefConfigAdNetworksDetails {
    private String key;
    private String reg;
    private transient String cidRawData;

    public String getKey() {
        return key;
    }

    public String getReg() {
        return reg;
    }

    public String getCidRawData() {
        return cidRawData;
    }

    public void setCidRawData(String cidRawData) {
        this.cidRawData = cidRawData;
    }
}
