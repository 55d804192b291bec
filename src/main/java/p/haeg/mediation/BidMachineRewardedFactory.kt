/*
 * Chooses the listener for a BidMachine rewarded ad: the rewarded poller config decides whether a
 * BidMachineRewardedHandler is built, and that handler's isReady result then picks
 * BidMachineRewardedAdapter over BidMachineRewardedProvider.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BidMachineRewardedFactory {
    fun createBidMachineAdapter(adNetworkParams: AdNetworkParams): AdEventListener {
        val adapter = AdapterManager.getInstance().getAdapter(AdSdk.BID_MACHINE,
            AdFormat.REWARDED
        )
        val networkConfig = adapter as? RewardedPollerConfig
        // With no BidMachine config for rewarded, the provider is used and no extractor is
        // attached.
        networkConfig ?: return BidMachineRewardedProvider(adNetworkParams)

        val bidMachineRewardedHandler = BidMachineRewardedHandler(AdFormat.REWARDED, networkConfig)
        bidMachineRewardedHandler.setAdRef(WeakReference(adNetworkParams.loadedAd))
        // The handler is stored on the params before either listener is built, so both get params
        // that already carry it.
        adNetworkParams.adHolder = bidMachineRewardedHandler
        return if (bidMachineRewardedHandler.isReady()) {
            BidMachineRewardedAdapter(adNetworkParams)
        } else {
            BidMachineRewardedProvider(adNetworkParams)
        }
    }

}
