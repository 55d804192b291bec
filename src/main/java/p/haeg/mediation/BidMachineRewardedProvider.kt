/*
 * Tracks a BidMachine rewarded ad on top of BaseFullscreenAdapter, with features built from the
 * companion's FeaturesParams. Construction reads the rewarded config before calling setupAd.
 * prepareAd creates a BidMachineAdWrapper only when that config exists. On load, a WebView found
 * asynchronously in the ad object is attached to displayTracker. On display, the current activity
 * is attached to the wrapper and published as ON_AD_ACTIVITY_DISPLAYED.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BidMachineRewardedProvider(adNetworkParams: AdNetworkParams)
    : BaseFullscreenAdapter(
    adNetworkParams,
    createBidMachineParams(adNetworkParams),
    false
) {

    /**
     * Null when AdapterManager holds no RewardedPollerConfig for BidMachine rewarded; prepareAd
     * then sets adWrapper to null and the WebView search receives a null limit.
     */
    private var bidMachineConfig: RewardedPollerConfig? = null

    init {
        // Loading first means bidMachineConfig is already set when setupAd runs.
        loadBidMachineConfig()
        setupAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)
    }

    /**
     * The config is re-read after the base pause, so a changed adapter config takes effect.
     */
    override fun pauseTracking() {
        super.pauseTracking()
        loadBidMachineConfig()
    }

    override fun onAdDisplayed(adNetworkView: Any?) {
        super.onAdDisplayed(adNetworkView)
        // A view that is not an Activity falls back to ReflectionUtils.getCurrentActivity, and
        // that one activity goes to both the wrapper and the event.
        val currentActivity = adNetworkView as? Activity ?: ReflectionUtils.getCurrentActivity()
        adWrapper?.onActivityAttached(currentActivity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity)
    }

    override fun prepareAd(adView: Any?, mediatorExtraData: AdData?) {
        // A missing extra data, a holder that is not a BaseMetaDataExtractor, or a null view
        // returns early and keeps adWrapper's earlier value.
        mediatorExtraData ?: return
        val idProvider = adNetworkParams.adHolder as? BaseMetaDataExtractor<Any> ?: return
        adView ?: return
        adWrapper = if (bidMachineConfig != null) {
            BidMachineAdWrapper(adView, AdFormat.REWARDED, mediatorExtraData, idProvider)
        } else {
            null
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        DeepSearch.findCachedAsync(
            AdObjectType.BID_MACHINE_REWARDED_WV,
            WebView::class.java,
            adNetworkView,
            bidMachineConfig?.webViewMetaData?.md
        ) {
            onWebViewReady(it)
        }
    }

    private fun loadBidMachineConfig() {
        // The as? cast turns an absent or differently typed adapter into null instead of throwing.
        bidMachineConfig = AdapterManager.instance.getAdapter(
            AdSdk.BID_MACHINE,
            AdFormat.REWARDED
        ) as? RewardedPollerConfig
    }

    companion object {
        /**
         * Runs inside the superclass constructor call, so it lives in the companion and reads only
         * adNetworkParams.
         */
        fun createBidMachineParams(adNetworkParams: AdNetworkParams): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.BID_MACHINE,
                    displayActivityClassNameList = listOf("com.explorestack.iab.mraid.MraidActivity"),
                    adFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId
                )
            )
        }
    }

    private fun onWebViewReady(webView: WebView) {
        displayTracker.attachView(webView)
    }
}
