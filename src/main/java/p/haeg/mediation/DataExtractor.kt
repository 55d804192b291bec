/*
 * Pulls a creative id out of an ad object. setAdRef scans the referenced ad with JsonFieldScanner
 * using the parser's JSON config, reads info.metadata.raw_ad_creative_id, and stores it for
 * getPlacementId to return. getAdType reports VIDEO or NORMAL from the public isVideo flag.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class DataExtractor(private val reflectionId: AdObjectType, private val config: AdConfigParser) :
    BaseMetaDataExtractor<Any?>() {
    private var data: String? = null
    var isVideo = false
    private var creativeId = ""

    override fun getAdType(): AdType? {
        return if (isVideo) AdType.VIDEO else AdType.NORMAL
    }

    override fun clear() {
    }

    override fun setAdRef(adView: WeakReference<Any?>) {
        // A cleared reference leaves the stored creative id untouched.
        val adView = adView.get() ?: return
        // Skips the scan once a creative id and data are both held; only release resets data.
        if (creativeId.isNotBlank() && data != null) return
        config.let {
            val importantData = JsonFieldScanner.findJsonObject(
                reflectionId,
                adView,
                it.jsonConfig.me,
                it.jsonConfig.keys,
                it.jsonConfig.getActualMd(AdSdk.ADCOLONY, AdFormat.REWARDED)
            )

            // A missing info or metadata object keeps the earlier creativeId, while a missing key
            // sets it to the empty string.
            importantData?.optJSONObject("info")?.optJSONObject("metadata")?.let { metadata ->
                creativeId = metadata.optString("raw_ad_creative_id", "")
            }
        }
    }

    override fun getPlacementId(): String {
        return creativeId
    }

    override fun release() {
        data = null
    }

    override fun getData(): String? {
        return data
    }

    override fun getAdConfig(): Nothing? {
        return null
    }
}
