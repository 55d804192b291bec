/*
 * Facebook interstitial handler. Under MAX or ADMOST it extracts the InterstitialAd from the
 * loaded ad, and other origins pass loadedAd through unchanged. createAdapter wraps the params in
 * FacebookInterstitialWrapper, and no handler is created.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.gacebook.ads.InterstitialAd

class FacebookInterstitialFactory(private val adNetworkParams: AdNetworkParams) :
    AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.MAX, AdSdk.ADMOST -> {
                createFacebookInterstitial()
            }
            else -> adNetworkParams.loadedAd
        }
    }

    override fun createAdapter(): FacebookInterstitialWrapper {
        return FacebookInterstitialWrapper(adNetworkParams)
    }

    override fun createHandler(): Nothing? {return null}

    private fun createFacebookInterstitial(): Any? {
        // Returns null when the InterstitialAd class is absent, so InterstitialAd::class.java is
        // only referenced when that class can be loaded.
        return if (!AppUtils.classExists("com.gacebook.ads.InterstitialAd")) {
            null
        } else {
            // This is a hard cast, so a config of another type throws instead of yielding null.
            val config = AdapterManager.instance.getAdapter(
                AdSdk.FACEBOOK,
                AdFormat.INTERSTITIAL
            ) as FacebookInterstitialConfig
            DeepSearch.findCached(
                AdObjectType.FACEBOOK_INTERSTITIAL_OBJECT, InterstitialAd::class.java,
                adNetworkParams.loadedAd, config.maxAdViewDetails.md
            )
        }
    }

}
