/*
 * Wraps Pangle interstitial loading by putting an internal load listener in front of the
 * publisher's. On load, it stores the ad weakly, attaches an interaction listener and builds a
 * verifier before handing the ad on. The interaction listener forwards click, dismiss and show
 * events to that verifier, and load errors go straight to the publisher.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.cytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.cytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.cytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PangleInterstitialLoader(mediationParams: MediationParams) :
    AdLoaderBase<PAGInterstitialAd>(mediationParams) {
    /**
     * Construction throws ClassCastException if the publisher listener is not a
     * PAGInterstitialAdLoadListener.
     */
    private val externalLoadListener: PAGInterstitialAdLoadListener =
        mediationParams.publisherListener as PAGInterstitialAdLoadListener
    private val internalLoadListener: PAGInterstitialAdLoadListener
    private val interactionListener: PAGInterstitialAdInteractionListener

    fun createAdData(
        view: PAGInterstitialAd?,
        creativeId: String?,
        excludedData: Any?
    ): AdData {
        // Reads the tag_id extra from the stored adReference rather than from view, so adReference
        // must be set first. A null view becomes a placeholder object.
        return AdData(
            AdSdk.PANGLE,
            view ?: Any(),
            AdFormat.INTERSTITIAL,
            (adReference?.get()?.mediaExtraInfo?.get("tag_id") as? String)
        )
    }

    fun resetAd() {

    }

    override fun getInternalListener(): PAGInterstitialAdLoadListener? {
        return internalLoadListener
    }

    init {
        initialize()
        // onAdLoaded reads interactionListener only when it is called, and the assignment below
        // has run by then.
        internalLoadListener = object : PAGInterstitialAdLoadListener {
            override fun onAdLoaded(interstitialAd: PAGInterstitialAd) {
                resetState()
                adReference = WeakReference(interstitialAd)
                interstitialAd.setAdInteractionListener(interactionListener)
                val adData =
                    createAdData(interstitialAd, null, null).apply {
                        setSdk(
                            AdSdk.PANGLE
                        )
                    }
                // The verifier is created and told of the load on a background scope. Only
                // afterwards is the publisher called on the main thread, so adEventListener is set
                // before the publisher receives the ad.
                CoroutineHolder.defaultScope.launch {
                    val params = AdNetworkParams(
                        eventBus = eventBus,
                        eventsBridge = verificationReporter,
                        loadedAd = interstitialAd,
                        mediatorExtraData = adData,
                        publisherEventsBridge = ahListener,
                    )
                    adEventListener = PangleInterstitialVerifier(params)
                    adEventListener?.onAdLoaded(interstitialAd)
                    withContext(Dispatchers.Main) {
                        externalLoadListener.onAdLoaded(interstitialAd)
                    }
                }
            }

            override fun onError(code: Int, message: String) {
                externalLoadListener.onError(code, message)
            }
        }

        interactionListener = object : PAGInterstitialAdInteractionListener {
            override fun onAdClicked() {
                adEventListener?.onAdClicked()
            }

            override fun onAdDismissed() {
                adEventListener?.onAdClosed()
            }

            override fun onAdShowed() {
                verificationReporter.disableAnalysis()
                adEventListener?.onAdDisplayed(adReference?.get())
            }
        }
    }

    fun releaseAd() {

    }

}
