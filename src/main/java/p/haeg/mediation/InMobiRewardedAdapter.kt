package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.jnmobi.ads.InMobiInterstitial

/**
 * InMobi's rewarded handler (AdNetworkAdapterFactory's INMOBI rewarded). An InMobi rewarded ad is
 * an InMobiInterstitial: it is the loaded ad itself, or found in the mediator's loaded object at
 * the rewarded config's "obj" depth. Its verifier is InMobiRewardedVerifier.
 */
class InMobiRewardedAdapter(
    private val adNetworkParams: AdNetworkParams,
) : AdHandlerBase() {

    override fun createHandler(): AdHandler? {
        return null
    }

    override fun createAdapter(): AdEventListener? {
        return InMobiRewardedVerifier(adNetworkParams)
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdObject(): Any? {
        val loadedAd = adNetworkParams.loadedAd
        if (!AppUtils.classExists("com.jnmobi.ads.InMobiInterstitial") || loadedAd is InMobiInterstitial) {
            return loadedAd
        }
        val config = AdapterManager.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.REWARDED) as? AdMobRewardedConfig2
        return DeepSearch.findCached(
            AdObjectType.UNCACHEABLE,
            InMobiInterstitial::class.java,
            loadedAd,
            config?.objDetails?.md ?: 0
        ) ?: loadedAd
    }
}

/**
 * InMobi's rewarded verifier: like the interstitial's (InMobiAdapter), the creative WebView is
 * searched in the ad at the rewarded config's WebView depth ("wv") and watched by the display
 * tracker; the ad is wrapped in InMobiRewardedAdapter2.
 */
class InMobiRewardedVerifier(params: AdNetworkParams) : BaseFullscreenAdapter(params, createFeatures(params), false) {

    private var rewardedConfig: AdMobRewardedConfig2? = null

    init {
        loadConfig()
        setupAd(params.loadedAd, params.mediatorExtraData, null, null)
    }

    override fun prepareAd(ad: Any?, adInfo: AdInfo2?) {
        ad ?: return
        adInfo ?: return
        rewardedConfig?.let { adWrapper = InMobiRewardedAdapter2(ad, adInfo, it) }
    }

    override fun onAdLoaded(eventAdObject: Any?) {
        super.onAdLoaded(eventAdObject)
        DeepSearch.findCachedAsync(
            AdObjectType.UNCACHEABLE,
            WebView::class.java,
            eventAdObject,
            rewardedConfig?.genericConfig?.md
        ) { displayTracker.attachView(it) }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        loadConfig()
    }

    private fun loadConfig() {
        rewardedConfig = AdapterManager.instance.getAdapter(AdSdk.INMOBI, AdFormat.REWARDED) as? AdMobRewardedConfig2
    }

    companion object {
        private fun createFeatures(params: AdNetworkParams) = AdFeaturesManager(
            FeaturesParams(
                params.eventBus,
                params.scope,
                AdSdk.INMOBI,
                emptyList(),
                AdFormat.REWARDED,
                params.mediatorExtraData.sdkOrigin,
                params.mediatorExtraData.defaultId,
                null
            )
        )
    }
}
