package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.cytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.cytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.cytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * Adapter for handling Pangle banner ads, integrating with mediation and event systems.
 *
 * @param mediationParams Parameters required for mediation operations.
 */
class PangleBannerAdapter(
    mediationParams: MediationParams
) : AdAdapterBase<PAGBannerAd>(mediationParams) {

    /**
     * Throws at construction if the mediation listener is not a PAGBannerAdLoadListener.
     */
    private val loadListener = mediationParams.publisherListener as PAGBannerAdLoadListener

    init {
        initialize()
    }

    /**
     * Uses a placeholder object when no banner is given. The tag ID is read from bannerRef, which
     * must already be set, or this throws.
     */
    fun createAdData(adNetworkView: PAGBannerAd?, creativeId: String?, excludedData: Any?): AdInfo2 {
        return AdInfo2(
            AdSdk.PANGLE,
            adNetworkView ?: Any(),
            AdFormat.BANNER,
            adReference!!.get()?.mediaExtraInfo?.get("tag_id") as? String
        )
    }

    fun onAdReady() {

    }

    fun onAdDestroyed() {

    }

    /**
     * Interaction listener for the Pangle banner ad, handling events such as clicks,
     * dismissal, and display, and routing them to the appropriate event listener.
     */
    private val interactionListener = object : PAGBannerAdInteractionListener {
        override fun onAdShowed() {
            adEventListener?.onAdDisplayed(adReference?.get())
        }

        override fun onAdClicked() {
            adEventListener?.onAdClicked()
        }

        override fun onAdDismissed() {
            adEventListener?.onAdClosed()
        }
    }

    /**
     * Callback listener for ad load events.
     *
     * Handles the ad load success and error callbacks, creating necessary ad data,
     * initializing event listeners, and notifying the original load listener.
     */
    private val adLoadListener = object : PAGBannerAdLoadListener {
        override fun onAdLoaded(bannerAd: PAGBannerAd) {
            // Runs before the new banner is stored, so it still sees the previous state.
            resetState()
            // Weak reference: the adapter does not keep the banner alive, and later callbacks may
            // get null.
            adReference = WeakReference(bannerAd)
            bannerAd.setAdInteractionListener(interactionListener)
            val adData = createAdData(bannerAd, null, null)
            adData.sdk = AdSdk.PANGLE
            CoroutineHolder.defaultScope.launch {
                adEventListener = PangleEventListener(
                    AdNetworkParams(
                        verificationReporter, adData, bannerAd, eventBus, ahListener
                    )
                )
                adEventListener?.onAdLoaded(bannerAd)
                // The publisher is told of the load on the main thread, only after the event
                // listener has handled it.
                withContext(Dispatchers.Main) {
                    loadListener.onAdLoaded(bannerAd)
                }
            }
        }

        override fun onError(errorCode: Int, message: String) {
            // Errors go straight to the publisher without creating an event listener.
            loadListener.onError(errorCode, message)
        }
    }

    override fun getInternalListener(): PAGBannerAdLoadListener = adLoadListener

}
