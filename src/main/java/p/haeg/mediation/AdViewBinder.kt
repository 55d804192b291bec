/*
 * Finds an extra ID on a weakly held ad view and passes the view and that ID to processAdView. The
 * lookup key depends on the mediation origin: AdSdk.MAX uses one key and every other origin uses
 * the other.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * AdView-based binder.
 * Uses an extra injected ID to map the view to ad data.
 */
class AdViewBinder(adNetworkParams: AdNetworkParams) : BidResponseProcessor(adNetworkParams) {

    override fun setAdRef(adView: WeakReference<Any?>) {
        try {
            if (responseType != ResponseType.UNKNOWN) return

            val resolvedId = when (adNetworkParams.mediatorExtraData.sdkOrigin) {
                AdSdk.MAX -> adView.get()?.let { findExtraId(it, "PrebidMaxMediationAdapterExtraResponseId") }
                else -> adView.get()?.let { findExtraId(it, "PrebidRewardedAdapterExtraId") }
            }

            // A cleared weak reference or a missing ID yields null, so processAdView is not
            // called.
            resolvedId?.let { processAdView(adView, it) }
        } catch (e: Exception) {
        }
    }
}
