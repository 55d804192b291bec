/*
 * Shared constants: a 4,000 ms timeout and a maximum of six times it (24,000 ms), retry delays,
 * percentage thresholds, a 2,000 ms default delay, and a host string stored reversed.
 */
package p.haeg.mediation;

public class AdConstants {
    public static final Integer timeoutMs = 1000 * 4;
    public static final Integer maxTimeoutMs = timeoutMs * 6;
    public final static String playStoreHost = new StringBuilder("play.google.com").reverse().toString();
    public static final int[] retryDelaysMs = {100, 200, 500, 1000, 2000};
    public static final int[] percentThresholds = {0, 10, 10, 20, 30, 50, 75, 100};
    public static final Long defaultDelayMs = 2000L;

}
