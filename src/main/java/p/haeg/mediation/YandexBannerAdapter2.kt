package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.zandex.mobile.ads.banner.BannerAdEventListener
import com.zandex.mobile.ads.banner.BannerAdView
import com.zandex.mobile.ads.common.AdRequestError
import com.zandex.mobile.ads.common.ImpressionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Wraps a BannerAdView and forwards its events to the app's own banner listener when one was
 * supplied.
 */
class YandexBannerAdapter2(
    mediationParams: MediationParams,
) : AdAdapterBase<BannerAdView>(mediationParams) {

    /**
     * Null when the supplied listener is not a BannerAdEventListener; forwarding is then skipped.
     */
    private var bannerListener: BannerAdEventListener? = mediationParams.listener as? BannerAdEventListener

    init {
        initBannerView()
    }

    override fun createAdData(view: BannerAdView?, creativeId: String?, excludedData: Any?): AdData {
        // Always overwrites adUnitId with this fixed value. view!! throws if the view is null.
        adUnitId = "demo-banner-yandex"
        return AdData(
            AdSdk.YANDEX,
            view!!,
            AdFormat.BANNER,
            adUnitId
        )
    }

    private val adEventListener: BannerAdEventListener = object : BannerAdEventListener {

        override fun onReturnedToApplication() {
            // Returning to the app is reported to the mediation listener as a display, before the
            // app listener is notified.
            mediationListener?.onAdDisplayed(viewRef.get())
            SdkLogger.log("Yandex onLeftApplication")
            bannerListener?.onReturnedToApplication()
        }

        override fun onLeftApplication() {
            // Leaving the app is reported to the mediation listener as a close.
            mediationListener?.onAdClosed()
            SdkLogger.log("Yandex onLeftApplication")
            bannerListener?.onLeftApplication()
        }

        override fun onImpression(impressionData: ImpressionData?) {
            SdkLogger.log("Yandex onAdImpression")
            bannerListener?.onImpression(impressionData)
        }

        override fun onAdLoaded() {
            onBannerLoaded()
            val adData = createAdData(viewRef.get() as BannerAdView?, null, null)
            val parsingParams =
                createAdNetworkParams(viewRef.get()!!, adData, "YandexMediationAdapter")
            parsingParams.scope.launch {
                this@YandexBannerAdapter2.adData =
                    AdNetworkAdapterFactory.resolveAndCreateAdapter(parsingParams)

                if (isAdDataValid(this@YandexBannerAdapter2.adData, AdFormat.BANNER)) {
                    // When isAdDataValid returns true the job ends here, and
                    // mediationListener.onAdLoaded is not called.
                    return@launch
                }
                this@YandexBannerAdapter2.adData = this@YandexBannerAdapter2.adData.resolved()

                mediationListener?.onAdLoaded(this@YandexBannerAdapter2.adData.payload)
            }.invokeOnCompletion {
                CoroutineHolder.defaultScope.launch(Dispatchers.Main) {
                    bannerListener?.onAdLoaded()
                }
            }
        }

        override fun onAdFailedToLoad(error: AdRequestError) {
            // Failures are only logged; neither listener hears about them.
            SdkLogger.log("Yandex onAdFailedToShow")
        }

        override fun onAdClicked() {
            mediationListener?.onAdClicked()
            SdkLogger.log("Yandex onAdClicked")
            bannerListener?.onAdClicked()
        }
    }

    override fun getBannerEventListener(): BannerAdEventListener? {
        return adEventListener as? BannerAdEventListener
    }

    override fun onBannerDestroy() {

    }

    override fun onBannerHide() {

    }

}
