/*
 * Reads the "hb_cache_id" value out of the loaded ad once, at construction. The value is then
 * handed to processAdView each time setAdRef supplies the ad view.
 */
package p.haeg.mediation

import android.util.ArrayMap
import java.lang.ref.WeakReference

class HbCacheIdLoader(adNetworkParams: AdNetworkParams, val adUUIDReflectionId: AdKey) : PrebidBidResolver(adNetworkParams) {

    /**
     * Declared above the init block, so this null initializer runs first and loadCacheId's
     * assignment is kept.
     */
    var cacheId: String? = null

    init {
        try {
            // Runs after the PrebidBidResolver constructor, so adNetworkParams and adNetworkConfig
            // are set. A failure is logged and leaves cacheId null.
            loadCacheId()
        } catch (e: Exception) {
            SdkLogger.logException(e)
        }
    }

    override fun setAdRef(adView: WeakReference<Any>) {
        try {
            // A missing cache id is passed on as an empty string.
            processAdView(adView, cacheId ?: "")
        } catch (e: Exception) {
            SdkLogger.logException(e)
        }
    }


    /**
     * Finds the first cached reflection hit for "hb_cache_id" in the loaded ad, then reads the key
     * again from the hit's parent. The id is set only when that parent is an ArrayMap holding a
     * String. Otherwise, including when there is no loaded ad, cacheId becomes null.
     */
    fun loadCacheId() {
        val adObject = adNetworkParams.loadedAd
        val imAdData: ReflectionResult<String>? =
            adObject?.let {
                ObjectSearcher.findFirstCached(
                    adUUIDReflectionId, it, "hb_cache_id", adNetworkConfig?.adData?.md
                )
            }
        val loadedAdObject: ArrayMap<*, *>? = imAdData?.parent as? ArrayMap<*, *>
        this.cacheId = loadedAdObject?.get("hb_cache_id") as? String
    }
}
