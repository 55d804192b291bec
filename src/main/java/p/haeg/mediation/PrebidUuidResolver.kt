/*
 * Decides whether a loaded ad matches a prebid bid and, if it does, builds a bid adapter factory
 * for the ad's format. The init block loads the format config first, and the later regex and
 * search steps read it. createExtractor gets an id from the metadata, or from a cache URL for
 * native ads. It then compares that id with the hb_cache_id or hb_uuid found in the prebid object.
 */
package p.haeg.mediation

import android.util.ArrayMap
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidUuidResolver(
    private val adNetworkParams: AdNetworkParams
) : ExtractorProvider {

    /**
     * Stays null when the adapter is not a PlayerConfigProvider; then no regex applies.
     */
    private var adConfig: PrebidConfigDetails? = null
    private var cachedId: String? = null

    init {
        loadAdConfig()
    }

    fun extractPrebidMap(prebidData: Any?, key: String): ArrayMap<*, *>? {
        val itemMatcher = ObjectSearcher.findFirstCached(
            AdKey.PREBID_OBJECT,
            prebidData,
            key,
            adConfig?.pUuid?.md,
        )
        // Returns the collection holding the matched entry, or null if that parent is not an
        // ArrayMap.
        return itemMatcher?.parent as? ArrayMap<*, *>
    }

    fun extractCacheId(): String? {
        val iterableMatchers = ObjectSearcher.findStringsCached(
            AdKey.GAM_PREBID_NATIVE_STRING,
            adNetworkParams.loadedAd,
            "hb_cache_id",
            null,
            adConfig?.adData?.md,
        )

        // Only strings starting with http are kept, and the first one wins.
        val matcher = iterableMatchers.firstOrNull { (it.value as String).startsWith("http") }

        var cacheUrl = matcher?.value as String? ?: return null

        // If a hb_cache_id part can be cut out of the URL, the regexes run on that part instead of
        // the whole URL.
        val cacheId = CacheIdExtractor.extractSubstring("hb_cache_id", cacheUrl)
        if (cacheId != null) {
            cacheUrl = cacheId
        }

        // The first regex in list order that matches decides; with no config or no match the
        // result is null.
        adConfig?.adUuidRegexList?.forEach {
            val regex = Regex(it.reg)
            val res = regex.findAll(cacheUrl).toList().firstOrNull()?.value

            if (res != null) {
                return res
            }
        }

        return null
    }

    fun createAdIdentity(prebidUUID: String): MatchedBidAdapterFactory? {
        // Formats other than these four produce no factory.
        val factory = when (adNetworkParams.mediatorExtraData.getFormat()) {
            AdFormat.BANNER -> PrebidInAppBiddingBannerFactory(prebidUUID)
            AdFormat.INTERSTITIAL -> InterstitialPrebidIdentity(prebidUUID)
            AdFormat.REWARDED -> BidderNetworkFactory(prebidUUID)
            AdFormat.NATIVE -> BidderAdapter(DefaultBidFactory(), prebidUUID)
            else -> null
        }
        return factory
    }

    override fun createExtractor(metaDataExtractor: AdHolder<*>?): MatchedBidAdapterFactory? {
        if (!hasAdData()) return null

        this.cachedId = resolveMetadataValue(metaDataExtractor)
        // A missing or blank id cannot be matched to a bid, so the method stops here.
        if (cachedId.isNullOrBlank()) return null

        val resultMap = buildPrebidMap()

        val cacheId = resultMap["hb_cache_id"] ?: ""
        val prebidUUID = resultMap["hb_uuid"] ?: ""

        // An empty map gives two empty strings, which never equal the non-blank id, so the result
        // is null.
        return if (cacheId == cachedId || prebidUUID == cachedId) {
            createAdIdentity(cachedId ?: "")
        } else null
    }

    fun buildPrebidMap(): ArrayMap<*, *> {
        val prebidData = PrebidObjectResolver.getPrebidObjectFromParams(adNetworkParams)
        return if (prebidData != null) {
            // The map holding hb_cache_id is searched for first; hb_uuid is tried only when that
            // search finds nothing.
            extractPrebidMap(prebidData, "hb_cache_id") ?:
            extractPrebidMap(prebidData, "hb_uuid") ?:
            ArrayMap<Any, Any>()
        } else {
            ArrayMap<Any, Any>()
        }
    }

    fun resolveMetadataValue(metaDataExtractor: AdHolder<*>?): String? {
        // For native ads the id comes from the loaded ad's cache URL, and metaDataExtractor is
        // ignored.
        if (adNetworkParams.mediatorExtraData.getFormat() == AdFormat.NATIVE) {
            return extractCacheId()
        }
        return (metaDataExtractor?.getData() as? String)
            ?.let { CacheIdExtractor.extractRegexMatch(adConfig?.adUuidRegexList, it) }
    }

    fun hasAdData(): Boolean {
        return PrebidObjectResolver.getPrebidObjectFromParams(adNetworkParams) != null
    }

    fun loadAdConfig() {
        val data = adNetworkParams.mediatorExtraData
        val forFormat = AdapterManager.getInstance().getAdapter(
            data.getSdkOrigin(),
            data.getFormat()
        )

        adConfig = (forFormat as? PlayerConfigProvider)
            ?.dataProvider
    }
}
