package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The creative JSON of a Pangle full-screen ad (interstitial, rewarded): the JSON object found in
 * the ad at the config's JSON search depth, first under the data key, else, searching through
 * repeated classes too, under the alternative data key. The config's sections name no creative
 * id, so the placement id stays empty.
 */
class PangleJsonDataLocator(
    private val adConfigInterface: PlayerConfigParser?,
    private val externalKey: AdKey,
    private val internalKey: AdKey,
    private val adFormat: AdFormat
) : BaseMetaDataExtractor<Any>() {

    private var data: JSONObject? = null

    override fun setAdRef(adRef: WeakReference<Any>) {
        // The first data found is kept until release.
        if (data != null) return
        val ad = adRef.get() ?: return
        val depth = urls()?.jsonMD ?: return
        data = DeepSearch.findCached(externalKey, JSONObject::class.java, ad, depth)
            ?: DeepSearch.findCachedDeep(internalKey, JSONObject::class.java, ad, depth, true)
    }

    private fun urls(): RefGenericConfigAdNetworksDetails? = when (adConfigInterface) {
        is InterstitialUrlConfig -> adConfigInterface.urls
        is RewardedUrlsConfig -> adConfigInterface.urls
        else -> null
    }

    override fun getData(): JSONObject? = data

    override fun getPlacementId(): String = ""

    override fun getAdConfig(): AdFormatClass? = when (adFormat) {
        AdFormat.INTERSTITIAL -> AdFormatClass.INTERSTITIAL_AD_JSON
        AdFormat.REWARDED -> AdFormatClass.REWARDED_AD_JSON
        else -> null
    }

    override fun clear() {
        data = null
    }

    override fun release() {
        data = null
    }
}
