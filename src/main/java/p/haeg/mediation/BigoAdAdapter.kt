/*
 * Extracts ids from a loaded Bigo ad. setAdRef stores the ad's creativeId as the placement id,
 * then looks up a config-keyed value through a cached object search. For rewarded ads that value
 * becomes the creative id; for other formats it becomes the tag id. The getters return the last
 * stored values, and release() clears the creative and tag ids but keeps the placement id.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import sg.bigo.ads.api.Ad

internal class BigoAdAdapter(private val adFormat: AdFormat, private val adNetworkConfig: BigoFormatConfig, private val dataRefId: AdObjectType) : BaseMetaDataExtractor<Any>() {

    private var placementId: String? = ""
    /**
     * Maps null to an empty string so callers get a non-null value.
     */
    override fun getPlacementId(): String = placementId ?: ""

    private var creativeId: String? = null
    override fun getCreativeId(): String? = creativeId

    private var tagId: String? = null
    override fun getTagId(): String? = tagId

    override fun setAdRef(adRef: WeakReference<Any>) {

        // A collected reference leaves all previously stored values untouched.
        if (adRef.get() == null) return

        AppUtils.classExists("sg.bigo.ads.api.Ad")

        val bigoAdLoaded = adRef.get() as? Ad

        // A referent that is not an Ad sets the placement id to empty and skips the lookups below.
        placementId = bigoAdLoaded?.creativeId ?: ""

        if (bigoAdLoaded != null) {
            if (adFormat == AdFormat.REWARDED) {
                creativeId = findValue(bigoAdLoaded, adNetworkConfig.dataDetails.key)
            } else {
                resolveTagId(bigoAdLoaded)
            }
        }
    }

    /**
     * Tries the configured key first and uses the reg lookup only when that finds nothing, so a
     * key match wins.
     */
    private fun resolveTagId(bigoAdLoaded: Ad) {
        tagId = findValue(bigoAdLoaded, adNetworkConfig.dataDetails.key)
        if (tagId == null) {
            findValue(bigoAdLoaded, adNetworkConfig.dataDetails.reg)?.let { tagId = it }
        }
    }

    override fun getData(): Nothing? {
        return null
    }

    private fun findValue(bigoAdLoaded: Ad?, key: String?): String? {
        return ObjectSearcher.findFirstCached(dataRefId, bigoAdLoaded, key, adNetworkConfig.dataDetails.getMd())?.value
    }

    override fun getAdType(): AdType? {
        return when (adFormat) {
            AdFormat.REWARDED -> AdType.VIDEO
            else -> AdType.MRAID
        }
    }

    override fun getAdConfig(): AdFormatClass? {
        return AdFormatClass.REWARDED_AD_VAST
    }

    override fun clear() {
       //Not in use
    }

    override fun release() {
        creativeId = null
        tagId = null
    }

}
