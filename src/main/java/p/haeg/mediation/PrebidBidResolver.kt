/*
 * Finds the Prebid bid that matches an ad and records its creative id and markup. processAdView
 * acts only when the Prebid rendering classes are present and either the response type is unknown
 * or no creative id is set. It parses the raw response from the ad view and walks the seatbid
 * entries, then each bid array, stopping at the first match.
 */
package p.haeg.mediation

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

abstract class PrebidBidResolver(
    adnetworkParams: AdNetworkParams
) : PrebidMetaDataExtractor(adnetworkParams) {

    /**
     * A blank uuid takes the first bid whose targeting has price, bidder and cache id; a non-blank
     * uuid must equal hb_cache_id or hb_uuid, e.g. "abc" matches targeting with hb_uuid "abc".
     * Bids that are not objects are skipped.
     */
    fun findMatchingBid(bidArray: JSONArray, uuid: String): JSONObject? {
        for (j in 0 until bidArray.length()) {
            val bidItem = bidArray.optJSONObject(j) ?: continue
            val ext = bidItem.optJSONObject("ext")
            val prebidObj = ext?.optJSONObject("prebid")
            val targeting = prebidObj?.optJSONObject("targeting")

            // Fallback case: UUID is blank but targeting is valid
            if (uuid.isBlank() && hasValidTargeting(targeting)) {
                return processBid(bidItem)
            }

            // Match by cache ID or UUID
            val cacheId = targeting?.optString("hb_cache_id")
            val uuidFromTargeting = targeting?.optString("hb_uuid")

            if (uuid.isNotBlank() && (uuid == cacheId || uuid == uuidFromTargeting)) {
                return processBid(bidItem)
            }
        }
        return null
    }

    fun processBid(bidItem: JSONObject): JSONObject {
        setCreativeId(bidItem.optString("crid"))
        setAdMarkup(bidItem.optString("adm"))
        return bidItem
    }

    @Throws(JSONException::class)
    fun processAdView(adView: WeakReference<Any>, uuid: String) {
        if (!AppUtils.classExists("org.prebid.mobile.rendering.networking.BaseNetworkTask")) {
            return
        }
        if (getResponseType() == ResponseType.UNKNOWN || getCreativeId().isBlank()) {
            getRawResponse(adView)?.let {
                processSeatBids(JSONObject(it), uuid)
            }
        }
    }

    fun processSeatBids(jsonObject: JSONObject, uuid: String) {
        // Stops at the first match; a seatbid entry that has no bid array is skipped.
        val array = jsonObject.optJSONArray("seatbid") ?: return
        for (i in 0 until array.length()) {
            val bidArray = array.optJSONObject(i).optJSONArray("bid") ?: continue
            findMatchingBid(bidArray, uuid)?.let {
                return
            }
        }
    }

    /**
     * optString gives an empty string for a missing key, which counts as invalid, so all three
     * keys need non-blank text; null targeting gives false, and any exception is logged and
     * treated as false.
     */
    fun hasValidTargeting(targeting: JSONObject?): Boolean {
        return try {
            targeting?.let {
                val hasValidBidPrice = !it.optString("hb_pb").isNullOrBlank()
                val hasValidBidder = !it.optString("hb_bidder").isNullOrBlank()
                val hasValidCacheId = !it.optString("hb_cache_id").isNullOrBlank()

                // Return true if all targeting parameters are valid
                hasValidBidPrice && hasValidBidder && hasValidCacheId
            } ?: false
        } catch (e: Exception) {
            SdkLogger.logException(e)
            false
        }
    }
}
