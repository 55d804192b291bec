/*
 * Builds the event listener for a mediated interstitial. It first creates a
 * PrebidExtraIdExtractor, stores it on the params and gives it a weak reference to the resolved ad
 * object. It then turns the extractor's response type and the mediator SDK into a set of reference
 * keys. The response type only affects those keys: the listener class itself is chosen by whether
 * ExoPlayer is available.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * Chooses the [AdEventListener] wrapper for an ad based on the type of its data
 * (MRAID or VAST) and the mediation SDK it came from (AdMob or MAX).
 *
 * Uses [PrebidObjectResolver] to find the ad object and builds the
 * [PrebidMediationRefIdParams] holding the matching reference keys.
 */

internal class AdNetworkHandlerFactory() {

    /**
     * The extractor is stored on the params and given the ad reference before its response type is
     * read, so buildParams sees it after setAdRef has run.
     */
    fun createAdHandler(adNetworkParams: AdNetworkParams): AdEventListener {
        val adHolder = PrebidExtraIdExtractor(adNetworkParams)
        adNetworkParams.adHolder = adHolder
        // When no ad object is resolved, setAdRef is skipped and the extractor keeps whatever
        // response type it had without a reference.
        PrebidObjectResolver.getPrebidObjectFromParams(adNetworkParams)?.let {
            adHolder.setAdRef(WeakReference(it))
        }
        val adParams = buildParams(adNetworkParams, adHolder.getResponseType())

        // Only ExoPlayer availability picks the adapter, so an MRAID response still reaches the
        // ExoPlayer adapter when the player is present.
        return if (MarkupDecoder.isExoPlayerAvailable()) {
            PrebidMediatedInterstitialExoPlayerAdapter(adNetworkParams, adParams)
        } else {
            PrebidInterstitialWebViewAdapter(adNetworkParams, adParams)
        }

    }

    /**
     * A null response type, or any type other than MRAID and VAST, gives params from the
     * no-argument constructor.
     */
    private fun buildParams(adNetworkParams: AdNetworkParams, adDataType: ResponseType?): PrebidMediationRefIdParams {
        return when (adDataType) {
            ResponseType.MRAID -> buildMraidParams(adNetworkParams)
            ResponseType.VAST -> buildVastParams(adNetworkParams)
            else -> PrebidMediationRefIdParams()
        }
    }

    /**
     * MRAID keys come as a webview and dialog pair for each mediator; a mediator other than AdMob
     * or MAX gets empty params.
     */
    private fun buildMraidParams(adNetworkParams: AdNetworkParams): PrebidMediationRefIdParams {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB -> PrebidMediationRefIdParams(
                AdKey.PREBID_ADMOB_INTERSTITIAL_MRAID_WEBVIEW,
                AdKey.PREBID_ADMOB_INTERSTITIAL_MRAID_DIALOG
            )

            AdSdk.MAX -> PrebidMediationRefIdParams(
                AdKey.PREBID_MAX_INTERSTITIAL_MRAID_WEBVIEW,
                AdKey.PREBID_MAX_INTERSTITIAL_MRAID_DIALOG
            )

            else -> PrebidMediationRefIdParams()
        }
    }

    /**
     * VAST adds an ExoPlayer key to the webview and dialog keys; other mediators again get empty
     * params.
     */
    private fun buildVastParams(adNetworkParams: AdNetworkParams): PrebidMediationRefIdParams {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB -> PrebidMediationRefIdParams(
                AdKey.PREBID_ADMOB_INTERSTITIAL_VAST_WEBVIEW,
                AdKey.PREBID_ADMOB_INTERSTITIAL_VAST_DIALOG,
                AdKey.PREBID_ADMOB_INTERSTITIAL_VAST_EXOPLAYER
            )

            AdSdk.MAX -> PrebidMediationRefIdParams(
                AdKey.PREBID_MAX_INTERSTITIAL_VAST_WEBVIEW,
                AdKey.PREBID_MAX_INTERSTITIAL_VAST_DIALOG,
                AdKey.PREBID_MAX_INTERSTITIAL_VAST_EXOPLAYER
            )

            else -> PrebidMediationRefIdParams()
        }
    }
}
