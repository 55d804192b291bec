/*
 * Verifies a loaded rewarded ad on display rather than on load: onAdLoaded reports it as not
 * verified with reason AD_VALIDATED_ON_DISPLAY, and onAdDisplayed does the checks. On display, the
 * current activity goes to the wrapper and the event listener. An AdColonyInterstitial is then
 * searched for inside the shown ad object, and a poller looks for its WebView, handing it to the
 * display tracker or reporting a reflection failure with the elapsed time. Both prepareAd and
 * onAdDisplayed read the lateinit config, so it must be loaded first.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bdcolony.sdk.AdColonyInterstitial

class AdColonyRewardedAdapter(adNetworkParams: AdNetworkParams) :
    BaseFullscreenAdapter(adNetworkParams, buildVerificationConfig(adNetworkParams), false) {

    private lateinit var config: AdConfigParser

    init {
        // Runs before setupAd so that config is assigned before any later use; reading a lateinit
        // property earlier throws UninitializedPropertyAccessException.
        loadConfig()
        setupAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        val activity = ReflectionUtils.getCurrentActivity()
        adWrapper.onActivityAttached(activity)
        eventListener.publish(
            AdEvent.ON_AD_ACTIVITY_DISPLAYED,
            activity
        )
        // If no AdColonyInterstitial is found within the configured depth, no poll starts and
        // nothing is reported.
        DeepSearch.findFirst(
            AdColonyInterstitial::class.java,
            adObject,
            config.objConfig.md
        )
            ?.let { adColonyInterstitial ->
                val startTime = System.currentTimeMillis()
                // Initial delay, timeout and delay growth come from the dynamic poller config, and
                // the poll runs on adNetworkParams.scope.
                val pollerConfig = PollerConfig(
                    config.dynamicPollerConfig.initialDelayMS,
                    config.dynamicPollerConfig.timeoutMS,
                    config.dynamicPollerConfig.delayMultiplayer,
                    adNetworkParams.scope,
                    "o0",
                    "Adcolony Webview"
                )
                // Poll for the ad's WebView; fall back to polling on display when it is not found
                DynamicPoller.create(pollerConfig, {
                    DeepSearch.findCached<WebView>(
                        AdObjectType.ADCOLONY_REWARDED_WEBVIEW,
                        WebView::class.java,
                        adColonyInterstitial,
                        config.wvConfig.md
                    )
                }) { webView ->
                    if (webView != null) {
                        displayTracker.attachView(webView)
                    } else {
                        // The last argument is the milliseconds from finding the interstitial
                        // until the poll ends without a WebView.
                        disposables.reportReflectionFailure(
                            adColonyInterstitial,
                            config.wvConfig.md.toInt(),
                            AdColonyRewardedAdapter::class.java,
                            "onAdDisplayed",
                            System.currentTimeMillis() - startTime
                        )
                    }
                }
            }
    }

    /**
     * Builds the wrapper with a DataExtractor keyed to ADCOLONY_REWARDED_DATA that shares the
     * loaded config.
     */
    override fun prepareAd(ad: Any?, mediatorExtraData: AdData?) {
        adWrapper =
            AdColonyFullscreenWrapper(ad, mediatorExtraData, DataExtractor(AdObjectType.ADCOLONY_REWARDED_DATA, config))
    }

    fun destroy() {
        adWrapper.onReset()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        adNetworkParams.eventsBridge.reportAdNotVerified(
            adNetworkParams.mediatorExtraData.adObjectRef,
            AdFormat.REWARDED,
            AdSdk.ADCOLONY,
            adNetworkParams.mediatorExtraData.defaultId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.mediationEvent,
            adNetworkParams.publisherEventsBridge
        )
    }

    private fun loadConfig() {
        config = AdapterManager.getInstance().getAdapter(
            AdSdk.ADCOLONY,
            AdFormat.REWARDED
        ) as AdConfigParser
    }

    companion object {
        /**
         * Sits in the companion because its result is a superclass constructor argument, evaluated
         * before the instance exists; it gives the features manager the interstitial activity
         * class name.
         */
        fun buildVerificationConfig(adNetworkParams: AdNetworkParams) =
            AdFeaturesManager(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.ADCOLONY,
                    listOf("com.bdcolony.sdk.AdColonyInterstitialActivity"),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.sdkOrigin,
                    adNetworkParams.mediatorExtraData.defaultId
                )
            )

    }
}
