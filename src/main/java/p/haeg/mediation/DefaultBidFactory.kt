/*
 * Builds an AdHandler for an in-app bid from three parts: the bid, a BidderAdView and the mediator
 * data are wrapped in PrebidAdInfo, which is paired with a PrebidNativeJsonExtractor.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

internal class DefaultBidFactory : BidFactory {
    override fun createBid(
        adObject: Any?,
        inAppBidding: InAppBidding?,
        mediatorExtraData: MediatorExtraData,
        nativeFormatClass: NativeFormatClass,
        bidderID: String?
    ): AdHandler? {
        // Both the bidding data and the bidder ID are required, and without either one no handler
        // is built.
        if (inAppBidding == null) return null
        bidderID ?: return null
        // Each bid gets its own reporter and an EventBus on the scope returned by
        // CoroutineHolder.createScopeCopy().
        val adNetworkParams = AdNetworkParams(
            AdVerificationReporter(),
            mediatorExtraData,
            adObject,
            EventBus(CoroutineHolder.createScopeCopy()),
            inAppBidding = inAppBidding
        )
        return AdHandler(
            PrebidNativeJsonExtractor(),
            PrebidAdInfo(
                inAppBidding,
                BidderAdView(adNetworkParams, bidderID),
                mediatorExtraData,
                nativeFormatClass
            )
        )
    }
}
