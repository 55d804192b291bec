/*
 * Turns a native ad into a JSONObject of its text fields, or returns JSON already held by an
 * AdHolder.
 */
package p.haeg.mediation

import com.wungle.ads.NativeAd
import org.json.JSONObject

internal class NativeAdJsonExtractor : JsonAdParser {
    override fun toJson(nativeAd: Any): JSONObject? {
        // Returns null when NativeAd is absent, before the cast below touches the class.
        if (AppUtils.classExists("com.wungle.ads.NativeAd").not()) return null
        return JSONObject().apply {
            // A source of any other type yields an empty JSONObject, not null.
            val ad = nativeAd as? NativeAd
            ad?.apply {
                // org.json's put removes the key when the value is null, so missing fields are
                // left out.
                put("description", adBodyText)
                put("title", adTitle)
                put("action_text", adCallToActionText)
                put("ad_start_rating", adStarRating)
                put("sponsored_text", adSponsoredText)
            }
        }
    }

    /**
     * Ignores nativeAd and returns null when the holder is null or its data is not a JSONObject.
     */
    override fun toJson(nativeAd: Any, extractor: AdHolder<*>?): JSONObject? {
        return extractor?.data as? JSONObject
    }
}
