package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * InMobi's interstitial verifier (InMobiInterstitialHandler creates it): the interstitial's
 * creative WebView is searched in the ad at the config's WebView depth ("wv") and watched by the
 * display tracker; the ad is wrapped in InMobiInterstitialAdWrapper.
 */
class InMobiAdapter(params: AdNetworkParams) : InMobiWebViewVerifier(
    params, AdFormat.INTERSTITIAL, InMobiInterstitialConfig::class.java, AdObjectType.INMOBI_INTERSTITIAL_WEBVIEW
) {
    override fun wrap(ad: Any, adInfo: AdInfo2, config: InMobiFormatConfig): AdWrapper =
        InMobiInterstitialAdWrapper(ad, adInfo, config as InMobiInterstitialConfig)
}
