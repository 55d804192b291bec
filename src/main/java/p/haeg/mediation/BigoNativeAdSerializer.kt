package p.haeg.mediation

import org.json.JSONObject
import sg.bigo.ads.api.NativeAd

class BigoNativeAdSerializer() : JsonAdParser {
    /**
     * Converts a [Bigo NativeAd] object into a structured [JSONObject].
     *
     * The resulting JSON includes metadata such as:
     * - Title, description, and call-to-action
     * - Creative type and advertiser name
     * - Warning messages
     * - Presence of ad icon
     * - Indicates if a video controller is present
     *
     * @param ad The [Bigo NativeAd] object to serialize. Expected to be a non-null instance of [NativeAd].
     * @return A [JSONObject] containing serialized native ad data, or `null` if:
     *   - The input is not a valid [sg.bigo.ads.api.NativeAd]
     *   - The [sg.bigo.ads.api.NativeAd] class is not available at runtime
     */
    override fun toJson(ad: Any): JSONObject? {
        // The class check comes first, so the NativeAd type is only referenced once it is known to
        // exist at runtime.
        if (!AppUtils.classExists("sg.bigo.ads.api.NativeAd")) {
            return null
        }
        if (ad !is NativeAd) {
            return null
        }

        return JSONObject().apply {
            put("title", ad.title)
            put("description", ad.description)
            put("action", ad.callToAction)
            // "type" is written only when a creative type exists, and has_video_controller only as
            // true, never false.
            ad.creativeType?.name?.let { put("type", it) }
            put("advertiser", ad.advertiser)
            put("warning", ad.warning)
            put("hasIcon", ad.hasIcon())
            ad.videoController?.let { put("has_video_controller", true) }
        }
    }

    /**
     * Retrieves the JSON-formatted native ad payload from the [AdHolder].
     * The data extractor is expected to already provide the JSON representation of the ad.
     *
     * @param nativeAd The native ad object (not used in this overload).
     * @param extractor The holder containing the raw JSON data of the ad.
     * @return A [JSONObject] representing the parsed ad response, or null if data is unavailable.
     */
    override fun toJson(nativeAd: Any, extractor: AdHolder<*>?): JSONObject? {
        // Returns null when there is no holder or its data is not a JSONObject; nativeAd is
        // ignored.
        return extractor?.data as? JSONObject
    }
}
