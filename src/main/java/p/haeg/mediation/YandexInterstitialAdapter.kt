/*
 * Supplies the ad object, verifier and handler for a Yandex interstitial. createAdObject returns
 * the loaded ad as is unless the mediator origin is ADMOB, GAM, MAX or ADMOST. In those cases it
 * looks up a cached InterstitialAd through AdObjectReader.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.zandex.mobile.ads.interstitial.InterstitialAd

internal class YandexInterstitialAdapter(
    private val adNetworkParams: AdNetworkParams
) : AdLoadResult() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST -> {
                loadYandexInterstitial()
            }
            else -> adNetworkParams.loadedAd
        }
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdapter(): YandexInterstitialVerifier {
        return YandexInterstitialVerifier(adNetworkParams)
    }

    override fun createHandler(): AdHandler? {
        return null
    }

    private fun loadYandexInterstitial(): Any? {
        // Checked first so that InterstitialAd::class.java below is only touched when that class
        // can be loaded.
        if (!AppUtils.classExists("com.zandex.mobile.ads.interstitial.InterstitialAd")) {
            return null
        }
        val config =
            AdapterManager.getInstance().getAdapter(AdSdk.YANDEX, AdFormat.INTERSTITIAL)
        // The YANDEX interstitial config must be an AdditionalDataConfig or this cast throws. A
        // null lookup result falls back to loadedAd.
        return (config as AdditionalDataConfig)
            .let { yandexConfig ->
                AdObjectReader.findCached(
                    AdKey.YANDEX_INTERSTITIAL_OBJECT,
                    InterstitialAd::class.java,
                    adNetworkParams.loadedAd,
                    yandexConfig.additionalData.md
                ) as InterstitialAd?
            } ?: adNetworkParams.loadedAd
    }
}
