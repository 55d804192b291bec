package com.appharbr.sdk.configuration.model.adnetworks.player;

import java.util.Collections;
import java.util.List;

/**
 * How to find an ad's player: the package names of its views, the search depths for its audio track and VAST data,
 * and the audio-track poller's timing. Read by Gson; an unset value is null, and a negative depth means "do not
 * search".
 */
public class RefPlayerConfigBase {
    List<String> playerViewPackageKeys;
    Integer audioTrackMD;
    Long audioTrackInitialDelay;
    Long audioTrackTimeout;
    Integer audioTrackDelayMultiplayer;
    Long deepSearch;
    Integer vastMD;

    public List<String> getPlayerViewPackageKeys() {
        return playerViewPackageKeys == null ? Collections.emptyList() : playerViewPackageKeys;
    }

    public int getAudioTrackMD() {
        return audioTrackMD == null ? -1 : audioTrackMD;
    }

    public long getAudioTrackInitialDelay() {
        return audioTrackInitialDelay == null ? 0L : audioTrackInitialDelay;
    }

    /** Seconds. */
    public long getAudioTrackTimeout() {
        return audioTrackTimeout == null ? 0L : audioTrackTimeout;
    }

    public int getAudioTrackDelayMultiplayer() {
        return audioTrackDelayMultiplayer == null ? 1 : audioTrackDelayMultiplayer;
    }

    /** Milliseconds a deep search may take. */
    public long getDeepSearch() {
        return deepSearch == null ? 0L : deepSearch;
    }

    public int getVastMD() {
        return vastMD == null ? -1 : vastMD;
    }
}
