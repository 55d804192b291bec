package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.appharbr.sdk.engine.listeners.AHListener

/**
 * What the app hands over with one ad: the mediation SDK, the app's ad object (or its banner view,
 * or the AH* wrapper around it), the app's own listener and the AHListener that hears the
 * verdicts. The builders stamp the format and placement before AdFactory picks the direct hook.
 */
data class MediationParams @JvmOverloads constructor(
    var adSdk: AdSdk,
    var adObject: Any?,
    var publisherListener: Any?,
    var ahListener: AHListener? = null,
    var adFormat: AdFormat? = null,
    var adPlacement: AdPlacement? = null,
    var inAppBidding: InAppBidding? = null,
    var placementId: String? = null,
    var adWrapper: Any? = null,
) {
    /** A banner's ad object is its view. */
    val adView: Any?
        get() = adObject
}
