package p.haeg.mediation;

/**
 * Fixed values of the SDK.
 */
public final class SdkConstants {
    /** How long a direct-mediation verification waits for a verdict before reporting TIMEOUT. */
    public static final long DEFAULT_AD_QUALITY_TIMEOUT_MS = 5000L;

    private SdkConstants() {
    }
}
