/*
 * Supplies the rewarded adapter built by BidMachineRewardedFactory and creates no handler. It
 * picks the ad object to verify by the mediator that loaded the ad.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class BidMachineRewardedAdNetwork(private val adNetworkParams: AdNetworkParams) : AdLoadResult() {

    override fun createAdapter(): AdEventListener {
        return BidMachineRewardedFactory().createBidMachineAdapter(getAdNetworkParams())
    }

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createHandler() = null

    override fun createAdObject(): Any? {
        // Under AdMob, GAM or MAX, the loaded ad goes through BidMachineAdHelper.findAdObject for
        // the rewarded format. Any other origin uses the loaded ad as is.
        return when (getAdNetworkParams().mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX-> {
                BidMachineAdHelper.findAdObject(
                    AdFormat.REWARDED,
                    getAdNetworkParams().loadedAd
                )
            }
            else -> getAdNetworkParams().loadedAd
        }
    }
}
