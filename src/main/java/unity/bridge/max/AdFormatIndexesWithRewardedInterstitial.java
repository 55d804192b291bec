/*
 * Maps each AdFormat ordinal to a case number: BANNER 1, INTERSTITIAL 2, REWARDED 3 and
 * REWARDED_INTERSTITIAL 4. Every other format stays 0.
 */
package unity.bridge.max;

import com.appharbr.sdk.engine.adformat.AdFormat;

public final class AdFormatIndexesWithRewardedInterstitial {
    public static final int[] formatIndexes = new int[AdFormat.values().length];
    static {
        try {
            formatIndexes[AdFormat.BANNER.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            formatIndexes[AdFormat.INTERSTITIAL.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            formatIndexes[AdFormat.REWARDED.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        // A constant missing at runtime throws NoSuchFieldError; it is caught, so the slot stays 0
        // and the class still loads.
        try {
            formatIndexes[AdFormat.REWARDED_INTERSTITIAL.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
    }
}
