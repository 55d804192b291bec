/*
 * Verifies a Vungle interstitial. The network is built with a feature list naming one activity
 * class and starts during construction with the params' loaded ad. prepareAd wraps the ad and the
 * mediator data in a VungleAdWrapper. On display it publishes events, attaches the activity to the
 * wrapper and hands the activity's WebView to the viewability tracker. If no WebView is found, it
 * polls for one using the dynamic WebView config from a shared cached interstitial config. Ad JSON
 * comes from the wrapper's callback. The shared config is read when the companion first loads and
 * is read again each time tracking pauses.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class VungleInterstitialJsonAdNetwork(adNetworkParams: AdNetworkParams) :
    AdVerificationBase(
        adNetworkParams,
        createFeaturesManager(adNetworkParams)
    ) {

    init {
        startAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdData(adView: Any?, adContent: String?): Any? {
        return adView
    }

    override fun onAdDisplayed(adNetworkView: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_DISPLAYED, adNetworkView)
        // A displayed view that is itself an Activity is used directly; otherwise the current
        // activity is looked up.
        val activity = if (adNetworkView is Activity) {
            adNetworkView
        } else {
            ReflectionUtils.getCurrentActivity()
        }
        adWrapper?.onActivityAttached(activity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)

        val webView = WebViewFinder.findWebView(activity)
        if (webView != null) {
            viewabilityTracker.attachView(webView)
        } else {
            // With no cached config, or no dynamic WebView config, no polling starts and no view
            // is attached.
            cachedAd?.dynamicWvConfig?.let {
                // The provider searches the same activity again on each poll, and the callback
                // attaches whatever WebView it finds.
                DynamicPoller.create(
                    PollerConfig(
                        it.initialDelayMS,
                        it.timeoutMS,
                        it.delayMultiplayer,
                        adNetworkParams.scope,
                        "VungleInterstitialJsonAdNetwork_dmp_pref_key",
                        "VungleInterstitialJsonAdNetwork"
                    ),
                    ActivityWebViewProvider(activity)
                ) { webView ->
                    viewabilityTracker.attachView(webView)
                }
            }
        }
    }

    /**
     * Wraps the ad object together with the mediator data.
     */
    override fun prepareAd(adNetworkView: Any?, mediatorExtraData: AdData?) {
        // A null view or null mediator data leaves any earlier wrapper in place.
        val ad = adNetworkView ?: return
        val data = mediatorExtraData ?: return
        // The holder cast throws if the holder is not a VungleMetaDataExtractor.
        adWrapper = VungleAdWrapper(
            ad,
            data,
            AdFormat.INTERSTITIAL,
            adNetworkParams.adHolder as VungleMetaDataExtractor,
        )
    }

    override fun extractAdObject(adNetworkView: Any?): Any? {
        return null
    }


    override fun pauseTracking() {
        super.pauseTracking()
        // Reads the shared config again, so later displays use the config that is registered at
        // that time.
        refreshCachedAd()
    }

    /**
     * We do not extract JSON from Activity. Instead, we directly extract the callback data from the wrapper.
     */
    override fun parseAdJson(data: Any): JSONObject? {
        // Returns null when there is no wrapper or callback, or when the callback data is not a
        // JSONObject.
        val callback = adWrapper?.getAdCallback()
        return callback?.getData() as? JSONObject
    }


    private companion object {
        /**
         * Shared by all instances; it is null when the registered adapter is not an
         * InterstitialJsonParams.
         */
        var cachedAd: InterstitialJsonParams? = null

        init {
            // Runs once, on first use of the companion, which happens when a constructor calls
            // createFeaturesManager.
            refreshCachedAd()
        }

        fun createFeaturesManager(adNetworkParams: AdNetworkParams) = AdFeaturesManager(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.VUNGLE,
                listOf("com.wungle.ads.internal.ui.VungleActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.sdkOrigin,
                adNetworkParams.mediatorExtraData.defaultId,
                null
            )
        )

        fun refreshCachedAd() {
            AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL).let {
                cachedAd = (it as? InterstitialJsonParams)
            }
        }
    }
}
