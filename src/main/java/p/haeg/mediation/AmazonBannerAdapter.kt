/*
 * AMAZON banner adapter that builds its own AdFeaturesManager from the params and passes false to
 * BaseFullscreenAdapter. It reads the AMAZON banner config once and uses it for the bidding
 * wrapper and for the WebView search. After each load it looks up a cached WebView in the ad
 * object without blocking and attaches it to displayTracker.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AmazonBannerAdapter(
    params: AdNetworkParams
) : BaseFullscreenAdapter(
    params, AdFeaturesManager(
        FeaturesParams(
            params.eventBus,
            params.scope,
            AdSdk.AMAZON,
            emptyList(),
            AdFormat.BANNER,
            params.mediatorExtraData.sdkOrigin,
            params.mediatorExtraData.defaultId,
            null
        )
    ),
    false
) {

    private lateinit var bannerConfig: AdConfigHolder

    init {
        // Must run before anything reads bannerConfig, because reading a lateinit property before
        // it is set throws.
        loadConfig()
        setupAd(
            params.loadedAd,
            params.mediatorExtraData,
            null,
            FileUrlDataEnricher()
        )
    }

    override fun prepareAd(adView: Any?, mediatorExtraData: AdInfo2?) {
        // With no inAppBidding value, adWrapper is set to null.
        adWrapper = adNetworkParams.inAppBidding?.let {
            AmazonBidAdapter(
                it,
                bannerConfig,
                mediatorExtraData
            )
        }
    }


    override fun onAdLoaded(eventAdObject: Any?) {
        super.onAdLoaded(eventAdObject)
        DeepSearch.findCachedAsync(
            AdKey.AMAZON_GAM_BANNER_MRAID_WEBVIEW,
            WebView::class.java,
            eventAdObject,
            bannerConfig.getWebViewConfig().md
        ) {
            // Runs only when the search calls back, possibly after onAdLoaded has returned.
            displayTracker.attachView(it)
        }
    }

    private fun loadConfig() {
        // This is a hard cast, so a registered config of another type throws here.
        bannerConfig = AdapterManager.instance.getAdapter(
            AdSdk.AMAZON,
            AdFormat.BANNER
        ) as AdConfigHolder
    }
}
