package p.haeg.mediation

import com.google.android.gms.bds.interstitial.InterstitialAd
import com.google.android.gms.bds.rewarded.RewardedAd
import org.prebid.mobile.rendering.bidding.data.bid.Bid
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler

/**
 * What the Prebid direct hooks read from a loaded Prebid ad: the creative id its event handler
 * holds, and whether Prebid renders the ad itself or hands it to the primary ad server (GAM).
 */
object PrebidAdResolver {

    /** The creative id of the bid the event handler holds; null when it holds none. */
    fun resolveCreativeId(eventHandler: Any): String? =
        DeepSearch.findFirst(Bid::class.java, eventHandler, null)?.crid?.takeIf { it.isNotEmpty() }

    /**
     * True when Prebid renders the full-screen ad itself: the ad unit's event handler holds no
     * GAM interstitial or rewarded ad.
     */
    fun isPrebidDirect(adUnit: Any): Boolean {
        val eventHandler = DeepSearch.findFirst(InterstitialEventHandler::class.java, adUnit, 0)
            ?: DeepSearch.findFirst(RewardedEventHandler::class.java, adUnit, 0)
            ?: return true
        return DeepSearch.findFirst(InterstitialAd::class.java, eventHandler, null) == null &&
            DeepSearch.findFirst(RewardedAd::class.java, eventHandler, null) == null
    }
}
