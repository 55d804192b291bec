package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class VungleInterstitialProvider(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    /**
     * Adapter creation is handed to VungleInterstitialAdapterFactory with the same params.
     */
    override fun createAdapter(): AdEventListener {
        return VungleInterstitialAdapterFactory().createAdapter(adNetworkParams)
    }

    /**
     * This adapter creates no handler.
     */
    override fun createHandler(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        val mediatorSdk = adNetworkParams.mediatorExtraData.sdkOrigin
        // For these mediators the Vungle interstitial object is looked up inside the loaded ad
        return when (mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST -> {
                VungleAdHelper.createBaseAd(adNetworkParams.loadedAd, AdFormat.INTERSTITIAL, AdObjectType.VUNGLE_INTERSTITIAL_OBJECT)
            }

            else -> {
                // For any other mediator, the loaded ad itself is used as the ad object.
                adNetworkParams.loadedAd
            }
        }
    }
}
