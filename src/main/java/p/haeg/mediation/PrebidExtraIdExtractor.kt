/*
 * Finds a Prebid extra response id inside a loaded ad and passes the resulting JSON on for bid
 * response processing. The field searched depends on which mediation SDK delivered the ad.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

internal class PrebidExtraIdExtractor(adNetworkParams: AdNetworkParams) : BidResponseProcessor(adNetworkParams) {

    override fun setAdRef(adView: WeakReference<Any?>) {
        try {
            // Once a response type is known, later references are ignored.
            if (responseType != ResponseType.UNKNOWN) {
                return
            }

            val extractedJson = adView.get()?.let {
                // Ads mediated by MAX use a different field name than ads from other mediators.
                if (adNetworkParams.mediatorExtraData.sdkOrigin == AdSdk.MAX) {
                    findExtraId(
                        it,
                        "PrebidMaxMediationAdapterExtraResponseId"
                    )
                } else {
                    findExtraId(
                        it,
                        "PrebidInterstitialAdapterExtraId"
                    )
                }
            }

            extractedJson?.let {
                processAdView(adView, it)
            }
        } catch (e: Exception) {
            // extraction failures are ignored
        }
    }

}
