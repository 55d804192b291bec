package p.haeg.mediation

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class InAppBiddingFactory : MatchedBidAdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener? {
        // Without in-app bidding data no adapter is built.
        if (adNetworkParams.inAppBidding == null) return null
        val nimbusDataExtractor = NimbusDataExtractor(adNetworkParams)
        // The extractor becomes the params' ad holder before extraction, so the handler or adapter
        // below reads from it.
        adNetworkParams.adHolder = nimbusDataExtractor
        nimbusDataExtractor.setAdRef(WeakReference<InAppBidding>(adNetworkParams.inAppBidding))
        // The handler flag set during setAdRef picks a handler over an adapter.
        return if (nimbusDataExtractor.handler) {
            NimbusBannerHandler(adNetworkParams)
        } else NimbusBannerAdapter(adNetworkParams)
    }
}
