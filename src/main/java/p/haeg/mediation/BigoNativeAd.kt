/*
 * Builds a JSON summary of a native ad: setAdRef reads the title, description, creative type and
 * creative id, then adds an image URL and a landing URL found by reflective search inside the ad.
 * Search limits come from a LandingPageConfig loaded at construction and reloaded by clear.
 * release drops only the JSON, so the creative type and id keep their last values.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import sg.bigo.ads.api.NativeAd
import java.lang.ref.WeakReference

class BigoNativeAd : BaseMetaDataExtractor<Any>() {

    private var config: LandingPageConfig? = null
    private var creativeType: AdType = AdType.UNKNOWN
    private var creativeId: String? = null

    private var data: JSONObject? = null

    override fun getData(): JSONObject? = data

    init {
        loadConfig()
    }

    override fun clear() {
        loadConfig()
    }

    override fun setAdRef(adView: WeakReference<Any>) {
        // A reference that is cleared or holds another type returns without changing earlier
        // state.
        val ad = adView.get() as? NativeAd ?: return

        setCreativeType(ad)
        creativeId = ad.creativeId

        val creativeObject = JSONObject().apply {
            put("title", ad.title)
            put("description", ad.description)
        }

        // Assigned before putAssetUrls, which writes into data through data?.run and would add
        // nothing while it is null.
        data = creativeObject

        putAssetUrls(ad)
    }

    private fun putAssetUrls(bigoAd: NativeAd) {
        data?.run {
            findImageUrl(bigoAd)?.let { put("image_url", it) }
            findLandingUrl(bigoAd)?.let { put("landing_url", it) }
        }
    }

    /**
     * Depth falls back to 2 when the config has no dataDetails, but then no array passes the
     * filter and the result is null; otherwise the first URL reachable from the matching array's
     * first element is returned.
     */
    private fun findImageUrl(bigoAd: NativeAd): String? {
        // First non-empty, non-string array whose element class has the configured field count
        val imageArray = DeepSearch.collectInstances(
            Array<Any>::class.java,
            bigoAd,
            config?.dataDetails?.md ?: 2
        ).firstOrNull { arr ->
            arr.isNotEmpty() &&
                    !arr.isArrayOf<String>() &&
                    config?.dataDetails?.let { details -> arr[0].javaClass.declaredFields.size == details.ml } == true
        }
        return imageArray?.get(0)?.let {
            UrlExtractor.extractUrlsWithDepth(it, 0).firstOrNull()
        }
    }

    override fun getAdType() = creativeType

    override fun getPlacementId(): String = creativeId ?: ""

    /**
     * Locates the call-to-action value inside the ad, then from its parent follows a path to a
     * LinkedHashMap and returns the first URL in that map's parent; a null at any step yields
     * null.
     */
    private fun findLandingUrl(bigoAd: NativeAd): String? {
        val callToAction = bigoAd.callToAction
        val landingPageConfig = config?.landingPage
        val iterator = ObjectSearcher.findUncacheable(
            bigoAd,
            callToAction,
            landingPageConfig?.md
        )

        return iterator?.parent?.let { parent ->
            DeepSearch.findPathCached(
                AdObjectType.BIGO_NATIVE_LANDING_PAGE_OBJ,
                LinkedHashMap::class.java,
                parent,
                config?.landingPage?.jsonMD
            )?.parent?.let { urlContainer ->
                UrlExtractor.extractUrlsWithDepth(urlContainer, 0).firstOrNull()
            }
        }
    }

    override fun getAdConfig() = AdFormatClass.NATIVE_AD

    private fun setCreativeType(bigoAd: NativeAd) {
        try {
            creativeType =
                if (bigoAd.creativeType == NativeAd.CreativeType.VIDEO)
                    AdType.VIDEO
                else AdType.NORMAL
        } catch (e: Exception) {
            // On failure creativeType keeps its earlier value, which is UNKNOWN for a fresh
            // instance.
            SdkLogger.logException(e)
        }
    }

    override fun release() {
        data = null
    }

    /**
     * The hard cast throws if the registered config is not a LandingPageConfig. clear
     * repeats this load.
     */
    private fun loadConfig() {
        config = AdapterManager.getInstance()
            .getAdapter(AdSdk.BIGO_ADS, AdFormat.NATIVE) as LandingPageConfig
    }
}
