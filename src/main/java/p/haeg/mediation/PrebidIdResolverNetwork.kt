/*
 * While the response type is still UNKNOWN, looks up an extra id on the referenced ad object and
 * passes the view and id on to processAdView. The lookup key depends on whether the mediation
 * origin is MAX. A cleared reference or a missing id does nothing, and any exception is swallowed.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

internal class PrebidIdResolverNetwork(adNetworkParams: AdNetworkParams) :
    BidResponseProcessor(adNetworkParams) {

    override fun setAdRef(adView: WeakReference<Any?>) {
        try {
            // Once the response type is known, later calls return without a lookup.
            if (responseType != ResponseType.UNKNOWN) return
            val adViewObject = adView.get()

            val adResponseId = adViewObject?.let {
                val sdkOrigin = adNetworkParams.mediatorExtraData.sdkOrigin
                when (sdkOrigin) {
                    // MAX uses its own extra key; every other origin shares the banner key.
                    AdSdk.MAX -> findExtraId(it, "PrebidMaxMediationAdapterExtraResponseId")
                    else -> {
                        findExtraId(it, "PrebidBannerAdapterExtraId")
                    }
                }
            }

            adResponseId?.let {
                processAdView(adView, adResponseId)
            }
        } catch (ex: Exception) {
            // a failed id lookup is ignored
        }
    }

}
