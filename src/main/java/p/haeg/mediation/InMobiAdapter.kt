package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * InMobi's interstitial verifier (InMobiInterstitialAdapter2 creates it): the interstitial's
 * creative WebView is searched in the ad at the config's WebView depth ("wv") and watched by the
 * display tracker; the ad is wrapped in InMobiInterstitialAdWrapper.
 */
class InMobiAdapter(params: AdNetworkParams) : BaseFullscreenAdapter(params, createFeatures(params), false) {

    private var interstitialConfig: InterstitialConfig4? = null

    init {
        loadConfig()
        setupAd(params.loadedAd, params.mediatorExtraData, null, null)
    }

    override fun prepareAd(ad: Any?, adInfo: AdInfo2?) {
        ad ?: return
        adInfo ?: return
        interstitialConfig?.let { adWrapper = InMobiInterstitialAdWrapper(ad, adInfo, it) }
    }

    override fun onAdLoaded(eventAdObject: Any?) {
        super.onAdLoaded(eventAdObject)
        DeepSearch.findCachedAsync(
            AdObjectType.INMOBI_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            eventAdObject,
            interstitialConfig?.genericConfig?.md
        ) { displayTracker.attachView(it) }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        loadConfig()
    }

    private fun loadConfig() {
        interstitialConfig = AdapterManager.instance.getAdapter(AdSdk.INMOBI, AdFormat.INTERSTITIAL) as? InterstitialConfig4
    }

    companion object {
        private fun createFeatures(params: AdNetworkParams) = AdFeaturesManager(
            FeaturesParams(
                params.eventBus,
                params.scope,
                AdSdk.INMOBI,
                emptyList(),
                AdFormat.INTERSTITIAL,
                params.mediatorExtraData.sdkOrigin,
                params.mediatorExtraData.defaultId,
                null
            )
        )
    }
}
