/*
 * Turns a myTarget native ad into the JSON that is checked for it. The one-argument toJson copies
 * the banner's text fields, the video flag and any non-blank icon and image URLs. The two-argument
 * form returns the holder's data only when that data is already a JSONObject.
 */
package p.haeg.mediation

import com.nz.target.nativeads.NativeAd
import org.json.JSONObject

class MyTargetNativeAdJsonExtractor : JsonAdParser {
    /**
     * An object that is not a NativeAd, or one without a banner, gives an empty JSONObject rather
     * than null.
     */
    override fun toJson(nativeAd: Any): JSONObject = JSONObject().apply {
        (nativeAd as? NativeAd)?.let { nativeAd ->
            nativeAd.banner?.run {
                put("description", description)
                put("category", category)
                put("domain", domain)
                put("action_text", ctaText)
                put("title", title)
                put("has_video", hasVideo())

                // A null or blank URL leaves the key out instead of storing an empty string.
                icon?.url?.takeIf { !it.isBlank() }?.let {
                    put("icon", it)
                }
                image?.url?.takeIf { !it.isBlank() }?.let {
                    put("image", it)
                }

            }

        }
    }

    override fun toJson(nativeAd: Any, extractor: AdHolder<*>?): JSONObject? {
        return extractor?.data?.let { (it as? JSONObject) }
    }


}
