/*
 * Builds JSON descriptions of MaxAd native ads. One toJson copies native assets and delivery
 * details into a new flat object. The other ignores the ad: if the holder's data is a JSONObject,
 * it edits that object in place so the ORTB object sits under ortb_response.value.native, and
 * otherwise it returns null.
 */
package p.haeg.mediation

import com.lanlevio.mediation.MaxAd
import org.json.JSONObject

internal class MaxNativeAdJsonExtractor : JsonAdParser {
    /**
     * Any input that is not a MaxAd yields an empty object. A MaxAd without a native part still
     * gets its dsp, network, placement, revenue and size fields.
     */
    override fun toJson(nativeAd: Any): JSONObject {
        return JSONObject().apply {
            (nativeAd as? MaxAd)?.let { maxAd ->
                val maxNativeAd = maxAd.nativeAd
                maxNativeAd?.let {
                    maxNativeAd.icon?.let { icon -> put("icon", icon.uri) }
                    put("advertiser", maxNativeAd.advertiser)
                    put("body", maxNativeAd.body)
                    put("callToActionText", maxNativeAd.callToAction)
                    put("mediaContentAspectRatio", maxNativeAd.mediaContentAspectRatio)
                    put("title", maxNativeAd.title)
                }
                put("dspName", maxAd.dspName)
                put("dspId", maxAd.dspId)
                put("networkName", maxAd.networkName)
                put("networkPlacement", maxAd.networkPlacement)
                put("placement", maxAd.placement)
                put("revenue", maxAd.revenue)
                put("revenuePrecision", maxAd.revenuePrecision)
                put("adReviewCreativeId", maxAd.adReviewCreativeId)
                // Written as width x height text, so 320 and 50 give "320x50".
                put("size", "${maxAd.size.width}x${maxAd.size.height}")
            }
        }
    }

    override fun toJson(nativeAd: Any, extractor: AdHolder<*>?): JSONObject? {
        return if (extractor != null && extractor.data is JSONObject) {
            insertOrtbNative(extractor.data as JSONObject)
        } else {
            null
        }
    }

    // Walks the ortb path; if only the last key is missing, wraps the deepest found object under it.
    private fun insertOrtbNative(previous: JSONObject): JSONObject {
        try {
            val additionalPath = "ortb_response.value.native"
            val toInsert = additionalPath.split(".")
            var json = previous
            toInsert.forEachIndexed { index, key ->
                if (json.has(key)) {
                    // A key holding a non-object makes this throw; the catch logs it and returns
                    // previous unchanged.
                    json = json.getJSONObject(key)
                } else if (index == toInsert.lastIndex) {
                    previous.getJSONObject(toInsert[0])
                        .put(toInsert[1], JSONObject().put(toInsert[2], json))
                    return previous
                } else {
                    return previous
                }
            }
        } catch (ignore: Exception) {
            SdkLogger.logException(ignore)
        }
        return previous
    }
}
