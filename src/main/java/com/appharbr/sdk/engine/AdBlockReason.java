package com.appharbr.sdk.engine;

/**
 * Why an ad was blocked or reported. Block-list entries carry the reason as a numeric code
 * ("1.3#12"), read through {@link #valueOf(int)}.
 */
public enum AdBlockReason {
    UNKNOWN(0),
    APP_EXPERIENCE_FORCE_CLOSE_AD(1);

    private final int id;

    AdBlockReason(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The reason with this code, or UNKNOWN for a code no reason has. */
    public static AdBlockReason valueOf(int id) {
        for (AdBlockReason reason : values()) {
            if (reason.id == id) return reason;
        }
        return UNKNOWN;
    }
}
