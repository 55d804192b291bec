/*
 * Resolves the BidMachine interstitial ad object for the base handler and builds its adapter; it
 * never creates a handler. For AdMob, GAM and MAX origins, the helper finds the ad inside the
 * mediator's loaded ad. Any other origin, AdMost included, uses the loaded ad directly.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class InterstitialAdHandler(private val adNetworkParams: AdNetworkParams) :
    AdHandlerBase() {
    override fun createHandler(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        return when (getAdNetworkParams().mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> {
                BidMachineAdHelper.findAdObject(
                    AdFormat.INTERSTITIAL, getAdNetworkParams().loadedAd
                )
            }

            else -> {
                getAdNetworkParams().loadedAd
            }
        }
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdapter(): BidMachineInterstitialAdapter {
        return BidMachineInterstitialAdapter(
            getAdNetworkParams()
        )
    }
}
