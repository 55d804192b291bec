package p.haeg.mediation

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
        val config = AdapterManager.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.REWARDED) as? InMobiRewardedConfig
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
 * tracker; the ad is wrapped in InMobiRewardedAdWrapper.
 */
class InMobiRewardedVerifier(params: AdNetworkParams) : InMobiWebViewVerifier(
    params, AdFormat.REWARDED, InMobiRewardedConfig::class.java, AdObjectType.UNCACHEABLE
) {
    override fun wrap(ad: Any, adInfo: AdInfo2, config: InMobiFormatConfig): AdWrapper =
        InMobiRewardedAdWrapper(ad, adInfo, config as InMobiRewardedConfig)
}
