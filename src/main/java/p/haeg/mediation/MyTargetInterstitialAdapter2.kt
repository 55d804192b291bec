/*
 * Wires a myTarget interstitial into tracking. The companion loads the adapter's webview config
 * into cachedAd, which every instance shares and pauseTracking re-reads; buildAdConfig passes it
 * to the player muter before the superclass is constructed. Loading reports the ad as not verified
 * with reason AD_VALIDATED_ON_DISPLAY. Display resolves the activity, publishes events and starts
 * a poller that searches the shown object for its MRAID WebView and attaches it to the display
 * tracker.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class MyTargetInterstitialAdapter2(
    adNetworkParams: AdNetworkParams
) : BaseFullscreenAdapter(
    adNetworkParams,
    buildAdConfig(adNetworkParams),
    false
) {

    init {
        setupAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun onAdDisplayed(adViewAsAny: Any?) {
        super.onAdDisplayed(adViewAsAny)

        // The displayed object is used when it is itself an Activity; otherwise the current
        // activity is looked up, and the result may still be null.
        var activity = adViewAsAny as? Activity
        if (activity == null) {
            activity = ReflectionUtils.getCurrentActivity()
        }
        adWrapper.onActivityAttached(activity)
        // This event is published even when no activity was found; the player event below needs
        // both an activity and a video ad callback.
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        if (activity != null) {
            if ((adWrapper.adCallback as? NativeAdHandler)?.getAdType() == AdType.VIDEO) {
                eventListener.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
            }
        }
        // The WebView search uses the object that was passed in, not the resolved activity.
        adViewAsAny?.let { hookWebView(it) }
    }

    override fun prepareAd(adView: Any?, mediatorExtraData: AdInfo2?) {
        if (adView == null) return
        // If either input is missing, adWrapper keeps its previous value; the adHolder cast
        // requires a NativeAdHandler.
        mediatorExtraData ?: return
        adWrapper = MyTargetExtractor(adView, AdFormat.INTERSTITIAL, mediatorExtraData, networkParams.adHolder as NativeAdHandler)
    }

    override fun pauseTracking() {
        super.pauseTracking()
        // Refreshes the shared config so that later hookWebView calls and polls use the current
        // adapter settings.
        initCachedAd()
    }

    fun hookWebView(webViewAdapter: Any) {
        // No poller starts unless the config has dynamic poller settings. Each poll reads cachedAd
        // again, so a refresh between polls changes the search metadata, and results that are not
        // WebViews are ignored.
        cachedAd?.webViewDynamicPoller?.let {
            DynamicPoller.create(
                dynamicPollerParams = PollerConfig(
                    initialDelayMS = it.initialDelayMS,
                    maxDurationMS = it.timeoutMS,
                    delayMultiplier = it.delayMultiplayer,
                    coroutineScope = adNetworkParams.scope,
                    sharedPrefKeyForStats = "hh",
                    description = "hh"
                ),
                content = {
                    DeepSearch.findCached(
                        AdObjectType.MYTARGET_INTERSTITIAL_MRAID_WV,
                        WebView::class.java,
                        webViewAdapter,
                        cachedAd?.webView?.md
                    )
                },
                callback = {
                    (it as? WebView)?.let { webView -> displayTracker.attachView(webView) }
                }
            )
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        adNetworkParams.eventsBridge.reportAdNotVerified(
            adNetworkParams.mediatorExtraData.adObjectRef,
            AdFormat.INTERSTITIAL,
            AdSdk.MYTARGET,
            adNetworkParams.mediatorExtraData.defaultId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.mediationEvent,
            adNetworkParams.publisherEventsBridge
        )
    }

    companion object {
        private var cachedAd: InterstitialWebViewConfig? = null

        /**
         * This runs before the first constructor call evaluates buildAdConfig, so
         * buildPlayerConfig already sees the loaded config.
         */
        init {
            initCachedAd()
        }

        fun initCachedAd() {
            val config = AdapterManager.instance.getAdapter(
                AdSdk.MYTARGET, AdFormat.INTERSTITIAL
            )
            // Any adapter that is not an InterstitialWebViewConfig leaves cachedAd null, which
            // stops hookWebView from starting a poller.
            cachedAd = config as? InterstitialWebViewConfig
        }

        fun buildAdConfig(adNetworkParams: AdNetworkParams): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MYTARGET,
                    displayActivityClassNameList = listOf("com.nz.target.common.MyTargetActivity"),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                    adUnitId = adNetworkParams.mediatorExtraData.defaultId,
                    playerMuter = buildPlayerConfig(adNetworkParams)
                )
            )
        }

        /**
         * Builds the player for MRAID responses with an uncacheable reflection ID; extraction runs
         * on the default dispatcher and callbacks on the main thread, with stats keyed by this
         * class's name.
         */
        fun buildPlayerConfig(adNetworkParams: AdNetworkParams) = ExoPlayerAdapter(
            cachedAd,
            PlayerParams(
                adSdk = AdSdk.MYTARGET,
                adFormat = AdFormat.INTERSTITIAL,
                adDataType = ResponseType.MRAID,
                coroutineScope = adNetworkParams.scope,
                reflectionId = AdObjectType.UNCACHEABLE,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = MyTargetInterstitialAdapter2::class.java.name,
                playerConfigOwner = PlayerConfigOwner.AD
            )
        )
    }
}
