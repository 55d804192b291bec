/*
 * Defines how a bid's ad object and in-app bidding data become an AdHandler, or null when none can
 * be built.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

internal interface BidFactory {
    fun createBid(
        adObject: Any?,
        inAppBidding: InAppBidding?,
        mediatorExtraData: MediatorExtraData,
        nativeFormatClass: NativeFormatClass,
        bidderID: String?
    ): AdHandler?
}
