package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * InMobi's banner verifier (AdNetworkAdapterFactory's INMOBI banner): the banner's creative
 * WebView is searched in the banner at the config's WebView depth ("wv") and watched by the
 * display tracker; the banner is wrapped in InMobiBannerAdapter2 with the banner config
 * (AdMobBannerObject).
 */
class InMobiBannerAdapter3(params: AdNetworkParams) : BaseFullscreenAdapter(params, createFeatures(params), false) {

    private var bannerConfig: AdMobBannerObject? = null

    init {
        loadConfig()
        setupAd(params.loadedAd, params.mediatorExtraData, null, null)
    }

    override fun prepareAd(ad: Any?, adInfo: AdInfo2?) {
        ad ?: return
        adInfo ?: return
        bannerConfig?.let { adWrapper = InMobiBannerAdapter2(ad, adInfo, it) }
    }

    override fun onAdLoaded(eventAdObject: Any?) {
        super.onAdLoaded(eventAdObject)
        DeepSearch.findCachedAsync(
            AdObjectType.UNCACHEABLE,
            WebView::class.java,
            eventAdObject,
            bannerConfig?.genericConfig?.md
        ) { displayTracker.attachView(it) }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        loadConfig()
    }

    private fun loadConfig() {
        bannerConfig = AdapterManager.instance.getAdapter(AdSdk.INMOBI, AdFormat.BANNER) as? AdMobBannerObject
    }

    companion object {
        private fun createFeatures(params: AdNetworkParams) = AdFeaturesManager(
            FeaturesParams(
                params.eventBus,
                params.scope,
                AdSdk.INMOBI,
                emptyList(),
                AdFormat.BANNER,
                params.mediatorExtraData.sdkOrigin,
                params.mediatorExtraData.defaultId,
                null
            )
        )
    }
}
