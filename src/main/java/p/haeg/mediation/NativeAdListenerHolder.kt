package p.haeg.mediation

import io.bidmachine.nativead.NativeAd
import org.json.JSONObject

/**
 * The JSON of a BidMachine native ad: the creative id of its auction result and whether it has a
 * video; with an extractor, the data the extractor read from the ad.
 */
class NativeAdListenerHolder : JsonAdParser {
    override fun toJson(nativeAd: Any?): JSONObject? {
        if (AppUtils.classExists("io.bidmachine.nativead.NativeAd").not()) return null
        val ad = nativeAd as? NativeAd ?: return null
        return JSONObject().apply {
            put("creative_id", ad.auctionResult?.creativeId)
            put("has_video", ad.hasVideo())
        }
    }

    override fun toJson(nativeAd: Any?, extractor: AdHolder<*>?): JSONObject? {
        return extractor?.data as? JSONObject
    }
}
