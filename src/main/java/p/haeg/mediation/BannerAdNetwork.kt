/*
 * Gives the banner pieces for one loaded ad: a new BidMachineBannerAdapter per call, no handler,
 * and an ad object. For ADMOB, GAM or MAX origins, BidMachineAdHelper finds that object inside the
 * loaded ad; other origins use the loaded ad as is.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class BannerAdNetwork(private val adNetworkParams: AdNetworkParams) : AdLoadResult() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createHandler() = null

    override fun createAdObject() = when (adNetworkParams.mediatorExtraData.sdkOrigin) {
        AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> {
            BidMachineAdHelper.findAdObject(AdFormat.BANNER, adNetworkParams.loadedAd)
        }
        else -> adNetworkParams.loadedAd
    }

    override fun createAdapter() = BidMachineBannerAdapter(adNetworkParams)
}
