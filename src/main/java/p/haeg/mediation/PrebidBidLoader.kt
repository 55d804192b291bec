/*
 * Fills in the ad markup and creative ID from the winning Prebid bid of a banner, interstitial or
 * rewarded ad unit.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.RewardedAdUnit

class PrebidBidLoader(adNetworkParams: AdNetworkParams) : BidResponseProcessor(adNetworkParams) {


    override fun setAdRef(adView: WeakReference<Any>) {
        try {
            // Runs only while the response type is still unknown and the referent is alive. Other
            // view types yield no bid, and any exception is swallowed, so a failed read leaves the
            // values unset.
            if (getResponseType() == ResponseType.UNKNOWN && adView.get() != null) {
                val winningBid = when (adView.get()) {
                    is BannerView -> (adView.get() as BannerView).bidResponse?.winningBid
                    is InterstitialAdUnit -> (adView.get() as InterstitialAdUnit).bidResponse?.winningBid
                    is RewardedAdUnit -> (adView.get() as RewardedAdUnit).bidResponse?.winningBid
                    else -> null
                }
                winningBid?.let { bid ->
                    setAdMarkup(bid.adm)
                    setCreativeId(bid.crid)
                    Unit
                }

            }

        } catch (e: Exception) {
            // ignore
        }
    }


}
