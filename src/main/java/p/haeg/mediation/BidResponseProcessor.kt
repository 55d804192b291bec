/*
 * Fills missing creative metadata from a raw bid response. processAdView fetches the response text
 * for an ad view, and processSeatBids walks each seatbid entry's bid array. findBidByImpId then
 * stores crid as the creative id and adm as the ad markup for the first bid whose impid equals the
 * given uuid.
 */
package p.haeg.mediation

import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference

abstract class BidResponseProcessor(adNetworkParams: AdNetworkParams) :
    PrebidMetaDataExtractor(adNetworkParams) {

    private fun findBidByImpId(bidArray: JSONArray, uuid: String): JSONObject? {
        for (i in 0 until bidArray.length()) {
            val bidItem = bidArray.optJSONObject(i) ?: continue
            if (uuid == bidItem.optString("impid")) {
                setCreativeId(bidItem.optString("crid"))
                setAdMarkup(bidItem.optString("adm"))
                return bidItem
            }
        }
        return null
    }

    fun processAdView(adView: WeakReference<out Any?>, uuid: String) {
        // Only parse the raw bid response when Prebid is present and the metadata is still incomplete
        if ((!AppUtils.classExists("org.prebid.mobile.rendering.networking.BaseNetworkTask")) ||
            (getResponseType() != ResponseType.UNKNOWN && getCreativeId().isNotBlank())
        ) return
        getRawResponse(adView)?.let { rawResponse ->
            processSeatBids(JSONObject(rawResponse), uuid)
        }
    }

    private fun processSeatBids(json: JSONObject, uuid: String) {
        val seatBidArray = json.optJSONArray("seatbid") ?: return
        for (i in 0 until seatBidArray.length()) {
            val bidArray = seatBidArray.optJSONObject(i).optJSONArray("bid") ?: continue
            // Stops at the first match, so bids in later seatbid entries are never read and the
            // metadata is set at most once per call.
            if (findBidByImpId(bidArray, uuid) != null) {
                break
            }
        }
    }
}
