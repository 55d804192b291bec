/*
 * Wraps a Yandex banner view so that its load and interaction events reach an internal
 * verification adapter before they reach the app's own banner listener. getInternalListener
 * returns bannerEventListener. Most of its callbacks first notify adEventListener, which is set
 * only after a load that was not skipped, then log, then pass the event on to bannerListener. On
 * load, the view becomes AdData and network params, and an adapter is resolved on the params'
 * scope. When that job ends, the app's onAdLoaded is posted to the main thread.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.zandex.mobile.ads.banner.BannerAdEventListener
import com.zandex.mobile.ads.banner.BannerAdView
import com.zandex.mobile.ads.common.AdRequestError
import com.zandex.mobile.ads.common.ImpressionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YandexBannerAdViewWrapper(
    mediationParams: MediationParams,
) : AdAdapterBase<BannerAdView>(mediationParams) {

    /**
     * Null when the publisher listener is not a BannerAdEventListener; then no banner event is
     * passed on to the app.
     */
    private var bannerListener: BannerAdEventListener? = mediationParams.publisherListener as? BannerAdEventListener

    init {
        initialize()
    }

    fun createAdData(view: BannerAdView?, creativeId: String?, excludedData: Any?): AdData {
        // Overwrites adUnitId with the view's own. view!! throws if the view is null.
        adUnitId = view?.adUnitId
        return AdData(
            AdSdk.YANDEX,
            view!!,
            AdFormat.BANNER,
            adUnitId
        )
    }

    private val bannerEventListener: BannerAdEventListener = object : BannerAdEventListener {

        // Coming back from a click-out is reported to the adapter as a display of the currently
        // referenced view.
        override fun onReturnedToApplication() {
            adEventListener?.onAdDisplayed(adReference.get())
            SdkLogger.logConfig("Yandex onLeftApplication")
            bannerListener?.onReturnedToApplication()
        }

        // Leaving the app is reported to the adapter as a close.
        override fun onLeftApplication() {
            adEventListener?.onAdClosed()
            SdkLogger.logConfig("Yandex onLeftApplication")
            bannerListener?.onLeftApplication()
        }

        // Impressions are only logged and passed on; the adapter hears nothing here.
        override fun onImpression(impressionData: ImpressionData?) {
            SdkLogger.logConfig("Yandex onAdImpression")
            bannerListener?.onImpression(impressionData)
        }

        override fun onAdLoaded() {
            resetState()
            val adData = createAdData(adReference.get() as BannerAdView?, null, null)
            val parsingParams =
                createAdNetworkParams(adReference.get()!!, adData, "YandexMediationAdapter")
            parsingParams.scope.launch {
                adLoadResult =
                    AdNetworkAdapterFactory.resolveAndCreateAdapter(parsingParams)

                if (shouldSkipAd(adLoadResult, AdFormat.BANNER)) {
                    // When shouldSkipAd returns true the job ends here, and
                    // adEventListener.onAdLoaded is not called.
                    return@launch
                }
                // The resolved adapter becomes the target of later click, display and close
                // callbacks only when the ad is not skipped.
                adEventListener = adLoadResult?.adapter

                adEventListener?.onAdLoaded(adLoadResult?.ensureAdObject())
            }.invokeOnCompletion {
                // invokeOnCompletion runs whether the job returned early, finished or failed, so
                // the app hears onAdLoaded even for a skipped ad.
                CoroutineHolder.defaultScope.launch(Dispatchers.Main) {
                    bannerListener?.onAdLoaded()
                }
            }
        }

        override fun onAdFailedToLoad(error: AdRequestError) {
            // Failures are logged and forwarded to the app's banner listener.
            SdkLogger.logConfig("Yandex onAdFailedToShow")
            bannerListener?.onAdFailedToLoad(error)
        }

        override fun onAdClicked() {
            adEventListener?.onAdClicked()
            SdkLogger.logConfig("Yandex onAdClicked")
            bannerListener?.onAdClicked()
        }
    }

    /**
     * The cast always succeeds, since the field is already a BannerAdEventListener.
     */
    override fun getInternalListener(): BannerAdEventListener? {
        return bannerEventListener as? BannerAdEventListener
    }

    /**
     * Destroy and hide need no work here; both hooks are empty.
     */
    fun onBannerDestroy() {

    }

    fun onBannerHide() {

    }

}
