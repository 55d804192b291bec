/*
 * Builds a rewarded adapter for in-app bidding ads. Returns null when the params carry no bidding
 * data or no prebid object can be resolved.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

class BidderNetworkFactory(val bidderUuid: String) : MatchedBidAdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener? {
        if (adNetworkParams.inAppBidding == null) {
           return null
        }

        val prebidObject =
            PrebidObjectResolver.getPrebidObjectFromParams(adNetworkParams) ?: return null

        val bidderAdView = BidderAdView(adNetworkParams, bidderUuid)
        // The holder is set before loading starts and before the adapter is built, and the adapter
        // receives the same params with the holder attached.
        adNetworkParams.adHolder = bidderAdView
        bidderAdView.loadBidderAdView(WeakReference(prebidObject))

        return PrebidGamRewardedVastAdapter(adNetworkParams)
    }
}
