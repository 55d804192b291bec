/*
 * Supplies the BidMachine native ad for checking. For ADMOB, GAM and MAX origins it asks
 * BidMachineAdHelper to find the ad in the loaded ad; otherwise it takes the loaded ad directly.
 * It then wraps the ad with a new listener holder in an AdHandler, and creates no adapter.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NativeAdNetworkAdapter(
    private val adNetworkParams: AdNetworkParams,
) : AdHandlerBase() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> {
                BidMachineAdHelper.findAdObject(AdFormat.NATIVE, adNetworkParams.loadedAd)
            }
            else -> adNetworkParams.loadedAd
        }
    }

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): Nothing? = null

    override fun createHandler(): AdHandler = AdHandler(
        NativeAdListenerHolder(),
        BidMachineAdWrapper(
            ensureAdObject(),
            AdFormat.NATIVE,
            adNetworkParams.mediatorExtraData,
            BidMachineNativeAd()
        )
    )
}
