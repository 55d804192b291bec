package p.haeg.mediation

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdSdk

/**
 * A network verifier as handlers, factories and wrappers hold it: it hears the ad's load,
 * display, click and close, is started, paused and stopped with the wrapper that owns it, and
 * answers the verdict so far.
 */
interface AdEventListener {
    val networkParams: AdNetworkParams

    fun onAdLoaded(eventAdObject: Any?)

    fun onAdDisplayed(eventAdObject: Any?)

    fun onAdClicked()

    fun onAdClosed()

    fun onStop()

    fun startFeatures()

    fun startTracking()

    fun pauseTracking()

    fun getAdResult(): AdResult

    fun getAdSdk(): AdSdk

    fun getVerificationStatus(): VerificationStatus

    fun releaseResources()
}
