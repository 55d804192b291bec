package com.appharbr.sdk.configuration.model.adnetworks.player;

import java.util.Locale;

/**
 * Whose player a player configuration describes: the ad network's own, or a bidder's. The
 * configuration keys its sections by {@link #getConfigName()}.
 */
public enum PlayerConfigOwner {
    AD,
    PREBID;

    public String getConfigName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
