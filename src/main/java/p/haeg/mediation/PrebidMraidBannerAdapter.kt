/*
 * Tracks a Prebid banner whose creative is MRAID in a WebView. Construction loads the Prebid
 * banner config and then runs setupAd with a DelegatingEnricher. prepareAd wraps the ad view
 * itself in a PrebidAdInfo. On load, the WebView is found using the config's md and attached to
 * displayTracker, and pauseTracking reloads the config.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidMraidBannerAdapter(
    adNetworkParams: AdNetworkParams
) : BaseFullscreenAdapter(adNetworkParams, buildFeatureManager(adNetworkParams), false) {

    /**
     * Null until loadConfig, which runs first in init.
     */
    private var config: PrebidBannerConfig? = null

    init {
        loadConfig()
        setupAd (
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
            DelegatingEnricher()
        )
    }

    override fun prepareAd(adView: Any?, adData: AdData?) {
        // Always sets a wrapper built from the ad view; the adHolder cast must succeed.
        this.adWrapper = PrebidAdInfo(PrebidInAppBidding(adView), adNetworkParams.adHolder as PrebidMetaDataExtractor, adData)
    }

    override fun pauseTracking() {
        super.pauseTracking()
        loadConfig()
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)
        config?.webViewDetails?.let {
            DeepSearch.findCachedAsync(
                AdKey.PREBID_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                adView,
                it.md
            ) {
                displayTracker.attachView(it)
            }
        }
    }

    fun loadConfig() {
        // The cast throws if the Prebid banner adapter registered in AdapterManager is not a
        // PrebidBannerConfig.
        config = AdapterManager.getInstance().getAdapter(
            AdSdk.PREBID,
            AdFormat.BANNER
        ) as PrebidBannerConfig
    }

    companion object {

        /**
         * Runs as a superclass constructor argument, so it cannot use instance members.
         */
        private fun buildFeatureManager(adNetworkParams: AdNetworkParams): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.PREBID,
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
