/*
 * Verifies a Yandex banner whose creative is rendered in a WebView. The constructor reads the
 * Yandex banner config and then calls setupAd with the loaded ad and its mediation data. prepareAd
 * binds the ad with the params' ad holder as its metadata extractor. When the ad loads, the
 * creative WebView is searched for asynchronously and handed to the display tracker. The config is
 * read again each time tracking pauses.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class YandexBannerMraidAdapter(adNetworkParams: AdNetworkParams) :
    BaseFullscreenAdapter(
        adNetworkParams,
        createFeaturesManager(adNetworkParams),
        false
    ) {

    /**
     * Limits the WebView search in onAdLoaded by its details depth; null when the manager holds no
     * BannerJsonAd for Yandex banners.
     */
    private var yandexBanner: BannerJsonAd? = null

    init {
        loadBannerPoller()
        setupAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun prepareAd(adView: Any?, mediatorExtraData: AdInfo2?) {
        // A null ad or null mediation data leaves adWrapper unset.
        if (adView == null) return
        if (mediatorExtraData == null) return
        adWrapper = RewardedAdBinder(
            adView,
            AdFormat.BANNER,
            mediatorExtraData,
            adNetworkParams.adHolder as AdMetaDataExtractor<Any>
        )
    }

    fun loadBannerPoller() {
        yandexBanner = AdapterManager.getInstance().getAdapter(
            AdSdk.YANDEX,
            AdFormat.BANNER
        ) as? BannerJsonAd
    }

    override fun pauseTracking() {
        super.pauseTracking()
        // Reading the config again lets a reloaded configuration govern the next WebView search.
        loadBannerPoller()
    }


    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        DeepSearch.findCachedAsync(
            AdObjectType.YANDEX_BANNER_WV,
            WebView::class.java,
            adNetworkView,
            yandexBanner?.details?.md
        ) {
            // The WebView found under the ad is the view whose display gets tracked.
            displayTracker.attachView(it)
        }
    }

    companion object {
        /**
         * It is used in the superclass constructor call, so it has to work from the params alone,
         * before any instance exists.
         */
        @JvmStatic
        private fun createFeaturesManager(adNetworkParams: AdNetworkParams): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.YANDEX,
                    displayActivityClassNameList = emptyList(),
                    adFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                    adUnitId = adNetworkParams.mediatorExtraData.defaultId,
                    playerMuter = null
                )
            )
        }
    }
}
