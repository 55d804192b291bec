/*
 * Supplies the Bigo interstitial object to verify. For ads loaded through AdMob, GAM, MAX or
 * AdMost, it searches the loaded ad for the Bigo InterstitialAd; for any other origin, it uses the
 * loaded ad itself.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.InterstitialAd

class BigoInterstitialAdapter(
    private val adNetworkParams: AdNetworkParams
) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX,
            AdSdk.ADMOST -> createBigoInterstitial()

            else -> adNetworkParams.loadedAd
        }
    }

    fun createBigoInterstitial(): Any? {
        // This check comes first so the InterstitialAd class literal is never reached when the
        // Bigo SDK is absent; the cast below throws unless the registered adapter is a
        // BigoInterstitialConfig.
        if(!AppUtils.classExists("sg.bigo.ads.api.InterstitialAd"))
            return null

        val config = AdapterManager.instance.getAdapter(
            AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL
        ) as BigoInterstitialConfig

        return DeepSearch.findCached(
            AdObjectType.BIGO_INTERSTITIAL_OBJECT, InterstitialAd::class.java,
            adNetworkParams.loadedAd, config.interstitialDetails.md
        )
    }

    override fun createAdapter(): BigoInterstitialVerifier = BigoInterstitialVerifier(adNetworkParams)

    override fun createHandler(): Nothing? = null
}
