/*
 * Ad format classes, each with its own typeId; the ids run from 1 to 16, each used once.
 */
package p.haeg.mediation;

/**
 * typeId does not follow declaration order (7 follows 3). Use getTypeId, never ordinal, when
 * mapping ids.
 */
public enum AdFormatClass {
    UNIFIED_NATIVE_AD(1),
    UNIFIED_NATIVE_AD_WITH_VIDEO(2),
    NATIVE_CUSTOM_TEMPLATE_AD(3),
    NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO(7),
    NATIVE_AD(4),
    NATIVE_BANNER_AD(5),
    INTERSTITIAL_AD_JSON(6),
    REWARDED_AD_HTML(8),
    REWARDED_AD_MRAID(9),
    REWARDED_AD_VAST(10),
    REWARDED_AD_JSON(11),
    INTERSTITIAL_VAST(12),
    NATIVE_VAST(13),
    REWARDED_INTERSTITIAL_AD_HTML(14),
    INTERSTITIAL_AD_JSON_2(15),
    REWARDED_AD_JSON_2(16);

    /**
     * For example, NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO has ordinal 3 but typeId 7, while
     * NATIVE_AD's ordinal and typeId are both 4.
     */
    public final int typeId;

    AdFormatClass(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return this.typeId;
    }
}
