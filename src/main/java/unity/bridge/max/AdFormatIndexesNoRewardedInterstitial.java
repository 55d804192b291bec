/*
 * Maps each AdFormat ordinal to a case number: BANNER 1, INTERSTITIAL 2 and REWARDED 3. Every
 * other format stays 0.
 */
package unity.bridge.max;

import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Same layout as AdFormatIndexesWithRewardedInterstitial, except REWARDED_INTERSTITIAL keeps 0 here.
 */
public final class AdFormatIndexesNoRewardedInterstitial {
    public static final int[] formatIndexes = new int[AdFormat.values().length];
    static {
        // Catching NoSuchFieldError means a constant missing from the AdFormat on the classpath
        // only leaves its slot at 0, instead of failing class initialization.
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
    }
}
