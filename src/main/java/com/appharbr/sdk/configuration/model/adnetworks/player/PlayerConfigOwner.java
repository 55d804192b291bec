package com.appharbr.sdk.configuration.model.adnetworks.player;

/** Whose player a player configuration is for: the ad's own, or a header bidder's. */
public enum PlayerConfigOwner {
    AD("ad"),
    PREBID("prebid");

    public final String configName;

    PlayerConfigOwner(String configName) {
        this.configName = configName;
    }

    public String getConfigName() {
        return configName;
    }
}
