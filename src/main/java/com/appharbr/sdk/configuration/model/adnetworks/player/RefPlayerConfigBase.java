package com.appharbr.sdk.configuration.model.adnetworks.player;

import java.util.ArrayList;
import java.util.List;

/** A network's player settings, as read from the SDK configuration with Gson. */
public class RefPlayerConfigBase {
    private List<String> playerViewPackageKeys = new ArrayList<>();

    public List<String> getPlayerViewPackageKeys() {
        return playerViewPackageKeys;
    }
}
