/*
 * Tracks a myTarget banner through BaseFullscreenAdapter, using a feature manager built by Factory
 * for the BANNER format. Building the adapter first resolves the banner JSON config and then calls
 * setupAd with the loaded ad. prepareAd wraps the ad view in a MyTargetExtractor whose
 * NativeAdHandler holds the current config. When an ad loads, the WebView found inside the banner
 * view is attached to displayTracker.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class MyTargetBannerAdapter(adNetworkParams: AdNetworkParams) :
    BaseFullscreenAdapter(adNetworkParams, Factory.createAdNetwork(adNetworkParams), false) {

    /**
     * This is null when no BannerJsonConfig is registered for MYTARGET banners, and
     * NativeAdHandler then gets null.
     */
    private var bannerAdView: BannerJsonConfig? = null

    init {
        // The config is resolved before setupAd, so bannerAdView is set by the time prepareAd can
        // read it.
        resolveBannerConfig()
        setupAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun prepareAd(adView: Any?, mediatorExtraData: AdData?) {
        // If either argument is missing, adWrapper keeps its earlier value.
        if (adView == null) return
        if (mediatorExtraData == null) return
        adWrapper =
            MyTargetExtractor(
                adView,
                AdFormat.BANNER,
                mediatorExtraData,
                NativeAdHandler(AdFormat.BANNER, bannerAdView)
            )
    }

    override fun pauseTracking() {
        super.pauseTracking()
        // The config is read again after a pause, so wrappers built later use whatever adapter is
        // registered at that point.
        resolveBannerConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Only ViewGroup instances are searched for a WebView; other view types skip the attach
        // step.
        if (adNetworkView is ViewGroup) {
            displayTracker.attachView(WebViewFinder.findWebViewIn(adNetworkView))
        }
    }

    fun resolveBannerConfig() {
        bannerAdView = AdapterManager.getInstance().getAdapter(
            AdSdk.MYTARGET,
            AdFormat.BANNER
        ) as? BannerJsonConfig
    }

    companion object Factory {
        /**
         * The activity list is empty and playerMuter is null. The mediation SDK and ad unit id
         * come from mediatorExtraData.
         */
        fun createAdNetwork(adNetworkParams: AdNetworkParams) = AdFeaturesManager(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.MYTARGET,
                displayActivityClassNameList = emptyList(),
                adFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                adUnitId = adNetworkParams.mediatorExtraData.defaultId,
                playerMuter = null
            )
        )
    }
}
