/*
 * Verifies a loaded Pangle interstitial. The constructor reads the Pangle interstitial config and
 * starts the ad, and preparing the ad builds a PangleAdWrapper around a PangleJsonDataLocator.
 * When the ad is shown, it publishes display events, attaches the current activity to the wrapper
 * and points viewability tracking at the first WebView in that activity's window. Ad data passes
 * through unchanged while its URLs are extracted asynchronously and checked against the blocked
 * set. The ad JSON is read from the locator through the wrapper.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class PangleInterstitialVerifier(adNetworkParams: AdNetworkParams) :
    AdVerificationBase(adNetworkParams, Factory.createAdNetwork(adNetworkParams)) {

    private var pangleConfig: InterstitialUrlConfig? = null

    init {
        // pangleConfig is set before the ad is started, because prepareAd builds no wrapper while
        // it is null.
        resolveConfig()
        startAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdObject(adObject: Any?): Any? {
        return adObject
    }

    override fun onAdDisplayed(adObject: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_DISPLAYED, adObject)

        // Uses the display callback's object when it is an Activity, else the current activity,
        // which may be null.
        val activity = if (adObject is Activity) adObject else ReflectionUtils.getCurrentActivity()
        adWrapper.onActivityAttached(activity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)

        eventListener.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)

        // The search starts at the window's root view; a null activity passes null down.
        viewabilityTracker.attachView(WebViewFinder.findWebViewIn(activity?.window?.decorView?.rootView))
    }

    override fun extractAdData(adObject: Any?, adContent: String?): Any? {
        val urls = pangleConfig?.urls?.jsonMD
        // The ad object is returned at once, and the blocked-set check runs later, when the URL
        // callback fires with a non-null result.
        UrlExtractor.extractUrlsAsync(adObject, urls) {
            it?.let { urls ->
                viewabilityTracker.checkBlockedSet(urls)
            }
        }
        return adObject
    }

    override fun prepareAd(ad: Any?, mediatorExtraData: AdData?) {
        mediatorExtraData?.let {
            // Without a config, the wrapper is set to null; without mediator data, it is left as
            // it was.
            adWrapper = pangleConfig?.let { config ->
                PangleAdWrapper(
                    it,
                    AdFormatClass.INTERSTITIAL_AD_JSON,
                    AdFormat.INTERSTITIAL,
                    PangleJsonDataLocator(
                        config,
                        AdKey.PANGLE_JSON_INTERSTITIAL_DATA,
                        AdKey.PANGLE_JSON_INTERSTITIAL_ALTERNATIVE_DATA,
                        AdFormat.INTERSTITIAL
                    )
                )
            }
        }
    }

    override fun pauseTracking() {
        // The config is read again after pausing, so the next prepareAd sees the config currently
        // cached.
        super.pauseTracking()
        resolveConfig()
    }

    override fun parseAdJson(adObject: Any): JSONObject? {
        // Hands the session the wrapper's format class before the JSON is read; with no wrapper,
        // nothing is set and null is returned.
        adWrapper?.getAdInstance()?.let { instance ->
            verificationSession?.setDataHolder(instance)
        }
        return adWrapper?.getAdCallback()?.getData() as? JSONObject
    }

    fun resolveConfig() {
        pangleConfig = AdapterManager
            .getInstance()
            .getAdapter(
                AdSdk.PANGLE,
                AdFormat.INTERSTITIAL
            ) as InterstitialUrlConfig
    }

    companion object Factory {

        /**
         * These are the activity classes that show the Pangle full-screen ad, given to the
         * features manager for display detection.
         */
        fun activityClassNames() = listOf(
            "com.cytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
            "com.cytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity"
        )

        private fun createAdNetwork(adNetworkParams: AdNetworkParams) = AdFeaturesManager(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PANGLE,
                displayActivityClassNameList = activityClassNames(),
                adFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                adUnitId = adNetworkParams.mediatorExtraData.defaultId,
                playerMuter = createPlayerParams(adNetworkParams)
            )
        )

        /**
         * Player data is read from the ad's JSON under the interstitial media-player key, using
         * the Default and Main dispatchers.
         */
        private fun createPlayerParams(adNetworkParams: AdNetworkParams) = VideoPlayerAdapter(
            PlayerParams(
                AdSdk.PANGLE,
                AdFormat.INTERSTITIAL,
                ResponseType.JSON,
                adNetworkParams.scope,
                AdKey.PANGLE_JSON_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.Default,
                Dispatchers.Main,
                null,
                PlayerConfigOwner.AD
            )
        )
    }
}
