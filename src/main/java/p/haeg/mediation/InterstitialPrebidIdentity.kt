package p.haeg.mediation

import java.lang.ref.WeakReference

/**
 * The interstitial bid matched by PrebidUuidResolver: the bidder's ad becomes the params' ad holder,
 * and its markup picks the VAST or the display interstitial verifier (as AdapterFactory does).
 */
class InterstitialPrebidIdentity(val bidderUuid: String) : MatchedBidAdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener? {
        if (adNetworkParams.inAppBidding == null) return null
        val prebidObject = PrebidObjectResolver.getPrebidObjectFromParams(adNetworkParams) ?: return null
        val bidderAdView = BidderAdView(adNetworkParams, bidderUuid)
        adNetworkParams.adHolder = bidderAdView
        bidderAdView.loadBidderAdView(WeakReference(prebidObject))
        return if (bidderAdView.isVideoAd()) PrebidInterstitialVastAdapter(adNetworkParams)
        else PrebidMraidInterstitialAdapter(adNetworkParams)
    }
}
