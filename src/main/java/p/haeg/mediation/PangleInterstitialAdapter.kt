/*
 * Finds the PAGInterstitialAd inside ads mediated by ADMOB, GAM, MAX or ADMOST and uses the loaded
 * ad as it is for other origins, with PangleInterstitialVerifier handling reporting and no
 * handler.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.cytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd

class PangleInterstitialAdapter(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
           AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST -> {
                createPangleObject()
            }
            else -> adNetworkParams.loadedAd
        }
    }

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): PangleInterstitialVerifier {
        return PangleInterstitialVerifier(adNetworkParams)
    }

    override fun createHandler(): Nothing? {
        return null
    }

    /**
     * Returns null when the Pangle class is absent; otherwise the search depth comes from the
     * registered Pangle interstitial config, and the cast throws if that adapter is not an
     * InterstitialUrlConfig.
     */
    private fun createPangleObject(): Any? {
        return if (AppUtils.classExists("com.cytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd")) {
            val info = (AdapterManager.getInstance()
                .getAdapter(AdSdk.PANGLE, AdFormat.INTERSTITIAL) as InterstitialUrlConfig)
            DeepSearch.findFirst(
                PAGInterstitialAd::class.java, adNetworkParams.loadedAd,
                info.configDetails.md
            )
        } else {
            null
        }
    }
}
