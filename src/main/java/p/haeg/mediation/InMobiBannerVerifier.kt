package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * InMobi's banner verifier (AdNetworkAdapterFactory's INMOBI banner): the banner's creative
 * WebView is searched in the banner at the config's WebView depth ("wv") and watched by the
 * display tracker; the banner is wrapped in InMobiBannerWrapper with the banner config
 * (AdMobBannerObject).
 */
class InMobiBannerVerifier(params: AdNetworkParams) : InMobiWebViewVerifier(
    params, AdFormat.BANNER, AdMobBannerObject::class.java, AdObjectType.UNCACHEABLE
) {
    override fun wrap(ad: Any, adInfo: AdInfo2, config: InMobiFormatConfig): AdWrapper =
        InMobiBannerWrapper(ad, adInfo, config as AdMobBannerObject)
}
