package com.appharbr.sdk.configuration.model.adnetworks;

import java.util.ArrayList;
import java.util.List;

/** A network's JSON-search settings: the keys to match, how many must match ("me"), the value key. */
public class RefJsonConfigAdNetworksDetails extends RefConfigAdNetworksDetails {
    private int me;
    private List<String> keys = new ArrayList<>();
    private String value;

    public int getMe() {
        return me;
    }

    public List<String> getKeys() {
        return keys;
    }

    public String getValue() {
        return value;
    }
}
