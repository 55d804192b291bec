package com.appharbr.sdk.configuration.model.adnetworks;

/** A network's string-search settings: the key to look for and the pattern to cut with. */
public class RefStringConfigAdNetworksDetails extends RefConfigAdNetworksDetails {
    private String key;
    private String reg;
    /** A pair of names "a:b" some networks' parsers split (an entry's type field and its value field). */
    private String rawCidRawData;
    private transient String cidRawData;

    public String getKey() {
        return key;
    }

    public String getReg() {
        return reg;
    }

    public String getRawCidRawData() {
        return rawCidRawData;
    }

    public String getCidRawData() {
        return cidRawData;
    }

    public void setCidRawData(String cidRawData) {
        this.cidRawData = cidRawData;
    }
}
