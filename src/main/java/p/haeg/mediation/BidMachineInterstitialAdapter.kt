/*
 * Tracks BidMachine interstitial ads on top of the shared fullscreen adapter. The companion builds
 * the feature manager handed to the base class, naming BID_MACHINE, the interstitial format and
 * one MRAID activity class. Construction reads the interstitial config and runs setupAd, whose
 * prepareAd builds a BidMachineAdWrapper and extractor only while that config exists. After load,
 * a WebView found in the ad object is attached to displayTracker; on display the activity goes to
 * the wrapper and ON_AD_ACTIVITY_DISPLAYED is published.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BidMachineInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BaseFullscreenAdapter(adNetworkParams, createAdNetworkParams(adNetworkParams), false) {

    /**
     * Stays null when AdapterManager returns nothing or a value that is not a
     * BidMachineFormatConfig, because the lookup uses a safe cast.
     */
    private var bidMachineAd: BidMachineFormatConfig? = null

    init {
        // Runs after the bidMachineAd initializer, so the config is in place before setupAd runs.
        // prepareAd builds no wrapper while bidMachineAd is null.
        loadInterstitialDetails()
        setupAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun prepareAd(adView: Any?, mediatorExtraData: AdData?) {
        // Returning early leaves adWrapper unchanged.
        if (adView == null) return
        if (mediatorExtraData == null) return

        // Without a BidMachine config there is no wrapper for this ad
        adWrapper = bidMachineAd?.let { config ->
            val format = AdFormat.INTERSTITIAL
            BidMachineAdWrapper(
                adView, format, mediatorExtraData,
                BidMachineExtractor(format, config)
            )
        }
    }

    override fun pauseTracking() {
        // The config is fetched again after the base pause, so a reused adapter picks up the
        // current BidMachine interstitial config.
        super.pauseTracking()
        loadInterstitialDetails()
    }

    override fun onAdDisplayed(view: Any?) {
        super.onAdDisplayed(view)
        // When view is not an Activity, null included, the current activity from ReflectionUtils
        // is used, and that may be null too.
        val activity = (view as? Activity) ?: ReflectionUtils.getCurrentActivity()
        adWrapper.onActivityAttached(activity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // With no config the metadata argument is null as well; the callback runs only when the
        // search yields a WebView.
        DeepSearch.findCachedAsync(
            AdObjectType.BID_MACHINE_INTERSTITIAL_WV,
            WebView::class.java,
            adNetworkView,
            bidMachineAd?.webViewMetaData?.md
        ) {
            onWebViewReady(it)
        }
    }

    private fun onWebViewReady(view: WebView) {
        displayTracker.attachView(view)
    }

    private fun loadInterstitialDetails() {
        bidMachineAd =
            AdapterManager.getInstance().getAdapter(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? BidMachineFormatConfig
    }

    companion object {
        /**
         * Sits in the companion because it is evaluated as a superclass constructor argument,
         * before any instance member is usable.
         */
        private fun createAdNetworkParams(
            adNetworkParams: AdNetworkParams,
        ): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BID_MACHINE,
                    listOf("com.explorestack.iab.mraid.MraidActivity"),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.sdkOrigin,
                    adNetworkParams.mediatorExtraData.defaultId,
                    null,
                )
            )
        }
    }

}
