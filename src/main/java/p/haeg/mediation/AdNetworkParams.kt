/*
 * Holds the per-ad state passed through mediation: reporters, extra data, an event bus, optional
 * listeners and bidding info, plus a weakly held loaded ad and a dedicated coroutine scope.
 * Callers read loadedAd and must expect null once the ad has been collected. release() tears this
 * state down, and the scope cannot launch work after it runs.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.appharbr.sdk.engine.listeners.AHListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class AdNetworkParams(
    val eventsBridge: AdVerificationReporter,
    val mediatorExtraData: AdInfo2,
    loadedAd: Any?,
    val eventBus: EventBus,
    val publisherEventsBridge: AHListener? = null,
    val mediationEvent: AdQualityTimeoutListener? = null,
    val inAppBidding: InAppBidding? = null
) {

    companion object Factory {
        /**
         * Builds a placeholder with no SDK, a banner format, no loaded ad and an event bus on a
         * fresh scope copy.
         */
        fun create(
        ): AdNetworkParams {
            return AdNetworkParams(
                AdVerificationReporter(),
                AdInfo2(
                    AdSdk.NONE,
                    Any(),
                    AdFormat.BANNER
                ),
                null,
                EventBus(CoroutineHolder.createScopeCopy())
            )
        }
    }


    /**
     * Held weakly so these params do not keep the ad alive; setLoadedAd swaps in a new reference
     * instead of mutating the old one.
     */
    private var loadedAdRef: WeakReference<Any?> = WeakReference(loadedAd)

    val loadedAd: Any?
        get() = loadedAdRef.get()

    fun setLoadedAd(adView: Any) {
        loadedAdRef = WeakReference(adView)
    }

    var adHolder: AdHolder<*>? = null

    val scope: CoroutineScope = CoroutineHolder.createScopeCopy()

    var adView: ViewGroup? = null

    var tag: String = ""

    fun hasInAppBidding(): Boolean {
        return inAppBidding != null
    }

    /**
     * Cancels the scope last, after references and listeners are dropped.
     */
    fun release() {
        mediatorExtraData.clear()
        loadedAdRef.clear()
        mediationEvent?.clearListeners()
        adHolder = null
        scope.cancel()
    }

}
