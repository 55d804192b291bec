/*
 * Decides whether a stored Amazon DTB bid belongs to the loaded ad, and returns an adapter factory
 * only when it does. createExtractor first requires a DTB response for these params. It then
 * compares that response's bid_identifier with a slice cut from the ad holder's string data, using
 * the key and length from the Amazon adapter's data config. Only the banner format yields a
 * factory; other formats, missing data or any exception give null.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class AmazonBidMatcher(
    private val adNetworkParams: AdNetworkParams,
) : ExtractorProvider {

    /**
     * The result starts at the key itself and includes it. For example, key "bid=" in "x bid=ab12"
     * with idLength 8 gives "bid=ab12". Data that is too short gives what is left of it.
     */
    private fun extractValue(key: String, data: String, idLength: Int): String? {
        // Only the first occurrence of the key is used.
        val index = data.indexOf(key)
        if (index >= 0) {
            val startIndex = index
            return data.substring(startIndex, minOf(startIndex + idLength, data.length))
        }
        return null
    }

    /**
     * hasResponse runs first, so the string matching is done only when a DTB response exists.
     */
    override fun createExtractor(metaDataExtractor: AdHolder<*>?): MatchedBidAdapterFactory? {
        if (!hasResponse()) return null
        if (!isBidMatching(metaDataExtractor)) return null

        return when (adNetworkParams.mediatorExtraData.format) {
            AdFormat.BANNER -> AmazonBannerAdapterFactory()
            else -> null
        }
    }

    private fun hasResponse(): Boolean {
        val dtbRequest = DtbResponseProvider.fetchDtbResponseByParams(adNetworkParams)
        return dtbRequest != null
    }

    /**
     * The Amazon adapter for the same format supplies the key and the length ml. A
     * non-AdConfigHolder adapter, a missing dataConfig or non-String holder data all give null.
     */
    private fun extractBidFromData(metaDataExtractor: AdHolder<*>?): String? {
        val extractor =
            AdapterManager.instance.getAdapter(
                AdSdk.AMAZON,
                adNetworkParams.mediatorExtraData.format
            ) as? AdConfigHolder
        val md = metaDataExtractor?.data as? String ?: return null
        return extractor?.dataConfig?.let { dataConfig ->
            extractValue(dataConfig.key, md, dataConfig.ml.toInt())
        }
    }

    /**
     * The test is containment in a slice that begins with the key, so slice "bid=ab12" matches
     * identifier "ab12" but not "ab123". A missing or blank identifier never matches.
     */
    private fun isBidMatching(metaDataExtractor: AdHolder<*>?): Boolean {
        try {
            val requestDtb = DtbResponseProvider.fetchDtbResponseByParams(adNetworkParams)
            val bidIdentifier = requestDtb?.renderingBundle?.getString("bid_identifier")
            if (bidIdentifier.isNullOrBlank()) {
                return false
            }
            val bidFromAd = extractBidFromData(metaDataExtractor)
            return bidFromAd?.contains(bidIdentifier) ?: false
        } catch (e: Exception) {
            SdkLogger.logException(e)
            return false
        }
    }
}
