/*
 * Fetches the Prebid object for an ad from InAppBidding, keyed by the ad data's format and default
 * id, and returns null when any input is missing.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

object PrebidObjectResolver {
    /**
     * Unless both inputs are non-null, InAppBidding is never called.
     */
    fun getPrebidObject(inAppBidding: InAppBidding?, mediatorExtraData: AdData?): Any? {
        return if (inAppBidding != null && mediatorExtraData != null) {
            inAppBidding.getPrebidObject(
                mediatorExtraData.format,
                mediatorExtraData.defaultId
            )
        } else null
    }

    // Resolves the Prebid object for the given AdNetworkParams.
    fun getPrebidObjectFromParams(adNetworkParams: AdNetworkParams?): Any? {
        return if (adNetworkParams != null) {
            getPrebidObject(adNetworkParams.inAppBidding, adNetworkParams.mediatorExtraData)
        } else null
    }
}
