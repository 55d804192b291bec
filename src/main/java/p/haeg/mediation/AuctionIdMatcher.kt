/*
 * Checks whether the bid in the Nimbus response taken from adNetworkParams belongs to the ad being
 * checked. It does this by comparing the bid's auction_id with an id cut out of the ad's metadata
 * string. createExtractor calls hasBidResponse and then isAuctionValid, which calls
 * extractMatchedId; that in turn uses extractId and the configured regex. Only a banner whose ids
 * match yields a factory.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class AuctionIdMatcher(private val adNetworkParams: AdNetworkParams) : ExtractorProvider {

    fun hasBidResponse(): Boolean {
        return NimbusResponseResolver.getNimbusResponseFromParams(adNetworkParams) != null
    }

    /**
     * Returns up to idLength characters starting at key, key included. E.g. key "id=", data "a id=42z",
     * idLength 5 gives "id=42". Null when key is absent.
     */
    fun extractId(key: String, data: String, idLength: Int): String? {
        val index = data.indexOf(key)
        return if (index >= 0) {
            // minOf clamps the end to the data, so data "x id=4" with key "id=" and idLength 5
            // gives "id=4".
            data.substring(index, minOf(index + idLength, data.length))
        } else null
    }

    fun extractMatchedId(metaDataExtractor: AdHolder<*>?): String? {

        // Config is the GAM adapter for this ad's format; a missing or differently typed adapter
        // leaves matchedId null.
        val adConfig =
            AdapterManager.getInstance().getAdapter(AdSdk.GAM, adNetworkParams.mediatorExtraData.format) as? CidResolvingConfigBase
        val metaData = metaDataExtractor?.data as? String ?: return null
        var matchedId: String? = null

        adConfig?.auctionDetails?.let { auctionDetails ->
            val extractedId = extractId(auctionDetails.key, metaData, auctionDetails.ml.toInt())
            if (extractedId != null) {
                // The first match of reg in the window is taken, and the key is then removed from
                // it. For window "id=42" and a reg matching it whole, the result is "42".
                matchedId = Regex(auctionDetails.reg).findAll(extractedId).firstOrNull()?.value
                    ?.replace(auctionDetails.key, "")
            }
        }

        return matchedId
    }

    /**
     * Exceptions from the lookups, substring or regex are logged and count as no match.
     */
    fun isAuctionValid(metaDataExtractor: AdHolder<*>?): Boolean = try {
        val nimbusResponse = NimbusResponseResolver.getNimbusResponseFromParams(adNetworkParams)
        val auctionId = nimbusResponse?.bid?.auction_id
        // A missing or blank auction_id is rejected here, so it can never equal a null extracted
        // id.
        if (auctionId.isNullOrBlank()) {
            false
        } else {
            auctionId == extractMatchedId(metaDataExtractor)
        }
    } catch (ex: Exception) {
        SdkLogger.logException(ex)
        false
    }

    override fun createExtractor(metaDataExtractor: AdHolder<*>?): MatchedBidAdapterFactory? {
        if (hasBidResponse() && isAuctionValid(metaDataExtractor)) {
            when (adNetworkParams.mediatorExtraData.format) {
                AdFormat.BANNER -> return InAppBiddingFactory()
                else -> {}
            }
        }
        return null
    }

}
