/*
 * Tracks display of a BidMachine banner by finding the WebView inside the loaded view and
 * attaching it to displayTracker. The BANNER format config is read from AdapterManager when the
 * adapter is built and again in pauseTracking. prepareAd builds the ad wrapper from that config.
 * onAdLoaded runs a cached asynchronous search that passes the WebView it finds to onWebViewReady.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BidMachineBannerAdapter(
    adNetworkParams: AdNetworkParams
) : BaseFullscreenAdapter(adNetworkParams, Factory.create(adNetworkParams), false) {

    /**
     * Null when the registered BANNER adapter is missing or is not an BidMachineFormatConfig.
     */
    private var bidMachineConfig: BidMachineFormatConfig? = null

    init {
        // Runs before setupAd so that the config field is already set when setupAd runs.
        loadBidMachineConfig()
        setupAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun prepareAd(adView: Any?, mediatorExtraData: AdInfo2?) {
        // Returning early leaves any earlier adWrapper in place.
        if (adView == null || mediatorExtraData == null) return
        val format = AdFormat.BANNER
        // When no config is registered, adWrapper is set to null rather than left unchanged.
        adWrapper = bidMachineConfig?.let { config ->
            BidMachineAdWrapper(adView, format, mediatorExtraData, BidMachineExtractor(format, config))
        }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        // Re-reads the registry after pausing, so later loads use whatever BANNER config is
        // registered then.
        loadBidMachineConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // When the config is missing, the search gets null metadata under the same cache key.
        DeepSearch.findCachedAsync(
            AdKey.BID_MACHINE_BANNER_WV,
            WebView::class.java,
            adNetworkView,
            bidMachineConfig?.webViewMetaData?.md,
            ::onWebViewReady
        )
    }

    private fun loadBidMachineConfig() {
        bidMachineConfig = AdapterManager.instance.getAdapter(AdSdk.BID_MACHINE, AdFormat.BANNER) as? BidMachineFormatConfig
    }

    private fun onWebViewReady(view: WebView) {
        displayTracker.attachView(view)
    }

    companion object Factory {
        fun create(adNetworkParams: AdNetworkParams) = AdFeaturesManager(
            FeaturesParams(
                adNetworkParams.eventBus, adNetworkParams.scope,
                AdSdk.BID_MACHINE, emptyList(), AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.sdkOrigin,
                adNetworkParams.mediatorExtraData.defaultId
            )
        )
    }

}
