/*
 * Wraps Yandex interstitial loading so that each loaded ad goes through a verification adapter
 * before the publisher's load listener sees it. getInternalListener returns adLoadCallback. On
 * load, that callback keeps the ad weakly, attaches eventListener to it, builds AdData and network
 * params, and resolves an adapter on the params' scope. Once that job ends, the publisher's
 * onAdLoaded is posted to the main thread. eventListener forwards clicks, dismissals and shows to
 * the resolved adapter and otherwise only logs.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.zandex.mobile.ads.common.AdError
import com.zandex.mobile.ads.common.AdRequestError
import com.zandex.mobile.ads.common.ImpressionData
import com.zandex.mobile.ads.interstitial.InterstitialAd
import com.zandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.zandex.mobile.ads.interstitial.InterstitialAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YandexInterstitialAdWrapper(mediationParams: MediationParams) :
    AdAdapterBase<InterstitialAd>(mediationParams) {

    /**
     * Null when the publisher listener is not an InterstitialAdLoadListener; then the app hears
     * neither loads nor failures.
     */
    private var loadListener: InterstitialAdLoadListener? = null

    init {
        this.loadListener = mediationParams.publisherListener as? InterstitialAdLoadListener
        initialize()
    }

    private val adLoadCallback = object : InterstitialAdLoadListener {

        // Load failures are logged and forwarded to the publisher's listener.
        override fun onAdFailedToLoad(error: AdRequestError) {
            SdkLogger.logSevere("Yandex onAdFailedToLoad -> ${error.code} | ${error.adUnitId}")
            loadListener?.onAdFailedToLoad(error)
        }

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            resetState()
            // Each load replaces the reference. It is weak, so the wrapper alone does not keep the
            // ad alive.
            adReference = WeakReference(interstitialAd)
            // eventListener is declared below, but it is initialized by the end of construction,
            // so it is non-null by the time a load callback arrives.
            interstitialAd.setAdEventListener(eventListener)
            // adReference?.get() cannot be null here, because interstitialAd is still held by this
            // call, so createMediationData's ad!! does not throw.
            val adNetworkParams: AdNetworkParams = createAdNetworkParams(
                interstitialAd,
                createMediationData(
                    ad = adReference?.get(),
                    creativeId = null,
                    excludedData = null
                ),
                "YandexMediationAdapter"
            )
            // The publisher's callback is chained on completion, so it follows adapter resolution,
            // whether the ad was skipped or the job failed.
            adNetworkParams.scope.launch {
                adLoadResult = AdNetworkAdapterFactory.resolveAndCreateAdapter(adNetworkParams)
                if (shouldSkipAd(adLoadResult, AdFormat.INTERSTITIAL)) {
                    return@launch
                }
                // Installed only for ads that are not skipped; for a skipped ad, show events reach
                // whatever adapter was set before, if any.
                adEventListener = adLoadResult?.adapter
                adEventListener?.onAdLoaded(adLoadResult?.ensureAdObject())
            }.invokeOnCompletion {
                // Hand the ad to the publisher's own listener on the main thread
                CoroutineHolder.defaultScope.launch(Dispatchers.Main) {
                    loadListener?.onAdLoaded(interstitialAd)
                }
            }
        }

    }
    private val eventListener: InterstitialAdEventListener = object :
        InterstitialAdEventListener {

        override fun onAdClicked() {
            adEventListener?.onAdClicked()
            SdkLogger.logConfig("Yandex onAdClicked")
        }

        override fun onAdDismissed() {
            adEventListener?.onAdClosed()
            SdkLogger.logConfig("Yandex onAdDismissed")
        }

        // Show failures and impressions are logged only.
        override fun onAdFailedToShow(adError: AdError) {
            SdkLogger.logConfig("Yandex onAdFailedToShow")
        }

        override fun onAdImpression(impressionData: ImpressionData?) {
            SdkLogger.logConfig("Yandex onAdImpression")
        }

        override fun onAdShown() {
            adEventListener?.onAdDisplayed(adReference?.get())
            SdkLogger.logConfig("Yandex onAdShown")
        }
    }

    /**
     * Clearing and pausing need no work here.
     */
    fun clearAd() = Unit

    fun pauseAd() = Unit

    /**
     * The cast always succeeds, since adLoadCallback is an InterstitialAdLoadListener.
     */
    override fun getInternalListener(): InterstitialAdLoadListener? =
        adLoadCallback as? InterstitialAdLoadListener

    fun createMediationData(
        ad: InterstitialAd?,
        creativeId: String?,
        excludedData: Any?
    ): AdData {
        // Overwrites adUnitId with the ad's own, or with null when the ad or its info is missing.
        adUnitId = ad?.info?.adUnitId
        return AdData(
            AdSdk.YANDEX,
            ad!!,
            AdFormat.INTERSTITIAL,
            adUnitId
        )
    }

}
