/*
 * Tracks Bigo banner ads on top of the fullscreen base adapter, using a feature manager built from
 * the network params. Construction loads the BigoBannerConfig from AdapterManager and then sets up
 * the ad, which wraps the banner in a BigoAdWrapper. When the ad loads, a WebView is searched for
 * asynchronously inside the ad view and handed to the display tracker. Pausing tracking reloads
 * the config.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BigoBannerAdapter(adNetworkParams: AdNetworkParams) :
    BaseFullscreenAdapter(
        adNetworkParams,
        buildParams(adNetworkParams),
        false,
    ) {

    /**
     * Replaced on every loadConfig call; the cast there throws if AdapterManager returns anything
     * other than a BigoBannerConfig, null included.
     */
    var bannerConfig: BigoBannerConfig? = null

    /**
     * Order matters: prepareAd builds no wrapper while bannerConfig is null.
     */
    init {
        loadConfig()
        setupAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun prepareAd(adView: Any?, mediatorExtraData: AdInfo2?) {
        // The view, the extra data and the config must all be non-null; otherwise adWrapper keeps
        // its previous value.
        adView?.let { notNullAdView ->
            mediatorExtraData?.let { notNullExtraData ->
                bannerConfig?.let { config ->
                    adWrapper = BigoAdWrapper(
                        notNullAdView,
                        AdFormat.BANNER, notNullExtraData,
                        BigoAdAdapter(
                            AdFormat.BANNER,
                            config,
                            AdObjectType.BIGO_BANNER_DATA
                        )
                    )
                }
            }
        }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        // Re-read when tracking pauses so that a changed config in AdapterManager applies to the next ad.
        loadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The search depth is taken from wvDetails.md and is null when the config or its details
        // are missing; the callback attaches whatever view is found, possibly null, to
        // displayTracker.
        DeepSearch.findCachedAsync(
            AdObjectType.BIGO_BANNER_WV,
            WebView::class.java,
            adNetworkView,
            bannerConfig?.wvDetails?.md
        ) { view -> handleWebView(view) }
    }

    private fun handleWebView(webView: WebView?) {
        displayTracker.attachView(webView)
    }

    fun loadConfig() {
        bannerConfig = AdapterManager.getInstance()
            .getAdapter(AdSdk.BIGO_ADS, AdFormat.BANNER) as BigoBannerConfig
    }

    companion object BannerParamsFactory {
        /**
         * Only the event bus, scope, SDK origin and default id come from the params; the SDK is
         * fixed to BIGO_ADS, the format to BANNER, the list is empty and the last argument is
         * null.
         */
        private fun buildParams(adNetworkParams: AdNetworkParams) =
            AdFeaturesManager(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BIGO_ADS,
                    emptyList<String>(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.sdkOrigin,
                    adNetworkParams.mediatorExtraData.defaultId,
                    null,
                )
            )
    }
}
