/*
 * Turns a Pangle PAGNativeAd into JSON holding its icon URL, description, title, button text and
 * media type name, and returns null for other objects or missing ad data. The overload taking a
 * holder instead returns that holder's data when it is already a JSONObject.
 */
package p.haeg.mediation

import com.cytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import org.json.JSONObject

class PangleNativeExtractor : JsonAdParser {

    override fun toJson(nativeAd: Any): JSONObject? {
        (nativeAd as? PAGNativeAd)?.let {
            it.nativeAdData?.let { data ->
                return JSONObject().apply {
                    put("icon", data.icon.imageUrl)
                    put("description", data.description)
                    put("title", data.title)
                    put("buttonText", data.buttonText)
                    put("mediaType", data.mediaType.name)
                }
            }
        }
        return null
    }

    override fun toJson(nativeAd: Any, extractor: AdHolder<*>?): JSONObject? {
        val data = extractor?.getData()
        return data as? JSONObject
    }
}
