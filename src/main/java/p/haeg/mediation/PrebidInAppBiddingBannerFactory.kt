package p.haeg.mediation

import java.lang.ref.WeakReference

internal class PrebidInAppBiddingBannerFactory(
    private val bidderUuid: String
) : MatchedBidAdapterFactory {
    /**
     * Returns null unless both in-app bidding data and a prebid object exist.
     */
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener? {
        // Early return if InAppBidding is null
        if (adNetworkParams.inAppBidding == null) return null
        // Early return if prebidObject is null
        val prebidObject =
            PrebidObjectResolver.getPrebidObjectFromParams(adNetworkParams)
                ?: return null

        // Handle the case where prebidObject is present
        val newAdView = BidderAdView(adNetworkParams, bidderUuid).apply {
            // The bidder view is the params' ad holder before loading, so whichever adapter is
            // chosen below reads the bid it found.
            adNetworkParams.adHolder = this
            this.loadBidderAdView(WeakReference(prebidObject))
        }
        // Native banner is checked before plain banner; anything else gets the generic adapter.
        return if (newAdView.isNativeBanner()) {
            PrebidNativeBannerAdNetwork(adNetworkParams)
            // Check for regular banner networks or handle other cases
        } else if (newAdView.isBannerNetwork()) {
            PrebidBannerNetworkHandler(adNetworkParams)
        } else {
            PrebidGamMraidBannerAdapter(adNetworkParams)
        }
    }
}
