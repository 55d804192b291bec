package p.haeg.mediation

import java.lang.ref.WeakReference

/**
 * setAdRef never lets an Exception escape. Errors still propagate.
 */
class WeakAdViewLoader(adNetworkParams: AdNetworkParams) : PrebidBidResolver(adNetworkParams) {

    override fun setAdRef(adView: WeakReference<Any>) {
        try {
            processAdView(adView,"")
        } catch (e: Exception) {
            // failures while processing the ad view are ignored
        }
    }
}
