/*
 * Supplies the handler base with three things: the network params it was built with, a rewarded
 * adapter from VungleRewardedFactory, and the ad object to inspect. It builds no separate handler.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class MyTargetAdObjectSource(
    private val adNetworkParams: AdNetworkParams
) : AdHandlerBase() {

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    /**
     * A new factory, and from it a new adapter, is made on each call.
     */
    override fun createAdapter(): AdEventListener? {
        val factory = VungleRewardedFactory()
        return factory.createRewardedAdapter(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        // For these mediators the ad object is resolved through the Vungle helper
        val adForSpecificSdk = when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.MAX,
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.ADMOST -> {
                VungleAdHelper.createBaseAd(
                    adNetworkParams.loadedAd,
                    AdFormat.REWARDED,
                    AdObjectType.VUNGLE_REWARDED_OBJECT
                )
            }

            else -> {
                // Ads from other SDK origins are passed through unchanged.
                adNetworkParams.loadedAd
            }
        }
        return adForSpecificSdk
    }

    /**
     * Returning null means this source never supplies a separate handler.
     */
    override fun createHandler(): Nothing? = null

}
