package com.appharbr.sdk.engine.adformat;

/**
 * Ad formats, with the numeric id sent in reports and stored in the ad database.
 */
public enum AdFormat {
    BANNER(1),
    INTERSTITIAL(2),
    REWARDED(3),
    NATIVE(4),
    REWARDED_INTERSTITIAL(5),
    SPLASH_SCREEN(6);

    private final int id;

    AdFormat(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isFullScreenFormat() {
        return this == INTERSTITIAL || this == REWARDED || this == REWARDED_INTERSTITIAL || this == SPLASH_SCREEN;
    }

    /** The format with this id, or null. */
    public static AdFormat valueFrom(int id) {
        for (AdFormat format : values()) {
            if (format.id == id) return format;
        }
        return null;
    }
}
