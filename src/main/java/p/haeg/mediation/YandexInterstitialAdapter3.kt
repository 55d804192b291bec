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

class YandexInterstitialAdapter3(mediationParams: MediationParams) :
    AdAdapterBase<InterstitialAd>(mediationParams) {

    private var loadListener: InterstitialAdLoadListener? = null

    init {
        // The publisher's listener is kept so the ad is still handed on after verification. It is
        // null when the listener is not an InterstitialAdLoadListener.
        this.loadListener = mediationParams.listener as? InterstitialAdLoadListener
        initLoadListener()
    }

    private val adLoadCallback = object : InterstitialAdLoadListener {

        // Load failures are only logged here and are not forwarded.
        override fun onAdFailedToLoad(error: AdRequestError) {
            SdkLogger.logSevere("Yandex onAdFailedToLoad -> ${error.code} | ${error.adUnitId}")
        }

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            // Clear the previous ad's state before tracking the new one.
            reset()
            // Weak reference, so this adapter does not keep a loaded ad alive.
            adRef = WeakReference(interstitialAd)
            interstitialAd.setAdEventListener(eventListener)
            val adNetworkParams: AdNetworkParams = createAdNetworkParams(
                interstitialAd,
                createMediationData(
                    ad = adRef?.get(),
                    creativeId = null,
                    excludedData = null
                ),
                "YandexMediationAdapter"
            )
            adNetworkParams.scope.launch {
                loadResult = AdNetworkAdapterFactory.resolveAndCreateAdapter(adNetworkParams)
                // A stopped load skips the internal listener; the completion handler below still
                // runs.
                if (shouldStopLoading(loadResult, AdFormat.INTERSTITIAL)) {
                    return@launch
                }
                loadResult = loadResult.resolve()
                listener?.onAdLoaded(loadResult.ad)
            }.invokeOnCompletion {
                // Hand the ad to the publisher's own listener on the main thread
                ScopeProvider.defaultScope.launch(Dispatchers.Main) {
                    loadListener?.onAdLoaded(interstitialAd)
                }
            }
        }

    }
    private val eventListener: InterstitialAdEventListener = object :
        InterstitialAdEventListener {

        override fun onAdClicked() {
            listener?.onAdClicked()
            SdkLogger.logConfig("Yandex onAdClicked")
        }

        override fun onAdDismissed() {
            listener?.onAdClosed()
            SdkLogger.logConfig("Yandex onAdDismissed")
        }

        override fun onAdFailedToShow(adError: AdError) {
            SdkLogger.logConfig("Yandex onAdFailedToShow")
        }

        override fun onAdImpression(impressionData: ImpressionData?) {
            SdkLogger.logConfig("Yandex onAdImpression")
        }

        override fun onAdShown() {
            listener?.onAdDisplayed(adRef?.get())
            SdkLogger.logConfig("Yandex onAdShown")
        }
    }

    override fun clearAd() = Unit

    override fun pauseAd() = Unit

    override val adLoadListener: InterstitialAdLoadListener?
        get() = adLoadCallback as? InterstitialAdLoadListener

    override fun createMediationData(
        ad: InterstitialAd?,
        creativeId: String?,
        excludedData: Any?
    ): AdData {
        // Side effect: adUnitId is updated on every call. ad must be non-null, or the !! below
        // throws.
        adUnitId = ad?.info?.adUnitId
        return AdData(
            AdSdk.YANDEX,
            ad!!,
            AdFormat.INTERSTITIAL,
            adUnitId
        )
    }

}
