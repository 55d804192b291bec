/*
 * Verifies rewarded Vungle ads. The constructor builds a feature manager for the Vungle rewarded
 * display activity and starts the ad at once. On display it resolves the showing Activity and
 * attaches that Activity's WebView to viewability tracking. If the WebView is not found yet, it
 * polls for it using timing from the adapter config. The config lives in the companion and is
 * shared by all instances. It is loaded from AdapterManager when the class is first used and
 * reloaded on each pauseTracking.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class VungleRewardedAdapter(adNetworkParams: AdNetworkParams) : AdVerificationBase(
    adNetworkParams,
    createAdNetworkController(adNetworkParams)) {
    init {
        startAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * No ad object is extracted from content, and the view is passed through as the extracted ad,
     * which onAdDisplayed uses directly when it is an Activity.
     */
    override fun extractAdObject(adContent: Any?): Any? {
        return null
    }

    override fun extractAdData(adView: Any?, adContent: String?): Any? {
        return adView
    }

    /**
     * The activity-displayed event is published only after adWrapper has the activity attached.
     */
    override fun onAdDisplayed(extractedAd: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_DISPLAYED, extractedAd)


        val activity = if (extractedAd is Activity) {
            extractedAd
        } else {
            ReflectionUtils.getCurrentActivity()
        }

        adWrapper.onActivityAttached(activity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)

        val webView: WebView? = WebViewFinder.findWebView(activity)

        // Without a dynamicWvConfig on currentAd, a missing WebView is never attached.
        if (webView != null) {
            viewabilityTracker.attachView(webView)
        } else {
           // The WebView is not there yet, so poll for it with the configured timing
           currentAd?.dynamicWvConfig?.let { config ->
               DynamicPoller.create(
                   PollerConfig(
                       config.initialDelayMS,
                       config.timeoutMS,
                       config.delayMultiplayer,
                       adNetworkParams.scope,
                       "VungleRewardedJsonAdNetwork_dmp_pref_key",
                       "VungleRewardedJsonAdNetwork"
                   ),
                   {
                       // Re-run by the poller on the same activity found at display time; a
                       // non-null result goes to the attach callback.
                       WebViewFinder.findWebView(activity)
                   },
                   { webView ->
                       viewabilityTracker.attachView(webView)
                   }
               )
           }
        }
    }

    /**
     * If either argument is null, adWrapper is left unchanged; the holder cast throws
     * ClassCastException if it is not a VungleMetaDataExtractor.
     */
    override fun prepareAd(adView: Any?, mediatorExtraData: AdData?) {
        adView ?: return
        mediatorExtraData ?: return

        adWrapper = VungleAdWrapper(
            adView,
            mediatorExtraData,
            AdFormat.REWARDED,
            adNetworkParams.adHolder as VungleMetaDataExtractor
        )
    }

    companion object {
        private var currentAd: VungleRewardedConfig?= null
        /**
         * Called in the superclass constructor arguments, so it may read only adNetworkParams, not
         * instance state.
         */
        fun createAdNetworkController(adNetworkParams: AdNetworkParams): AdFeaturesManager =
            AdFeaturesManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.VUNGLE,
                    displayActivityClassNameList = listOf("com.wungle.ads.internal.ui.VungleActivity"),
                    adFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                    adUnitId = adNetworkParams.mediatorExtraData.defaultId
                )
            )

        fun setAdInstance(ad: VungleRewardedConfig?) {
            currentAd = ad
        }

        /**
         * The safe cast stores null when no adapter is registered or it is of another type.
         */
        fun initAdSdk() {
            setAdInstance(
                AdapterManager.getInstance().getAdapter(
                    AdSdk.VUNGLE,
                    AdFormat.REWARDED
                ) as? VungleRewardedConfig
            )
        }

        /**
         * Runs once when the companion is first used, so currentAd is loaded before the first
         * adapter is constructed.
         */
        init {
            initAdSdk()
        }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        // Refetch the registered adapter so the next ad sees the current config; null if it is not
        // a VungleRewardedConfig.
        initAdSdk()
    }

    /**
     * Yields null when adWrapper is unset or its callback data is not a JSONObject.
     */
    override fun parseAdJson(extractedAd: Any): JSONObject? {
        return (adWrapper?.adCallback?.data as? JSONObject)
    }


}
