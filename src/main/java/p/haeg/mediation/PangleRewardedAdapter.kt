/*
 * Verifies a Pangle rewarded ad by feeding the shared verification base a features manager and a
 * video player adapter, both built in the companion before the instance exists. At construction it
 * loads the rewarded URL config and then starts the ad. prepareAd turns that config into a
 * PangleAdWrapper. extractAdData collects URLs in the background and passes the result to the
 * viewability tracker's blocked-set check. onAdDisplayed resolves the hosting activity and
 * publishes display events. The config field is shared state that pauseTracking reloads.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class PangleRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : AdVerificationBase(adNetworkParams, buildParams(adNetworkParams)) {

    /**
     * Stays null until loadConfig runs; prepareAd builds no wrapper and extractAdData passes a
     * null key while it is null.
     */
    private var config: RewardedUrlsConfig? = null

    init {
        // Loaded before startAd so that the overrides reading config find it already set.
        loadConfig()
        startAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun extractAdObject(potentialAdObject: Any?): Any? {
        return potentialAdObject
    }

    override fun parseAdJson(objectWithAdJson: Any): JSONObject? {
        // The argument is ignored; the JSON comes from the wrapper's callback data and is null
        // when that data is not a JSONObject.
        return (adWrapper.adCallback?.let { it.data as? JSONObject })
    }

    override fun pauseTracking() {
        super.pauseTracking()
        // Refreshes the config after the base pause so a later prepareAd or extractAdData uses the
        // current adapter settings.
        loadConfig()
    }

    fun loadConfig() {
        // The cast to the non-null RewardedUrlsConfig throws if the manager returns null or
        // another type.
        config = AdapterManager.getInstance().getAdapter(
            AdSdk.PANGLE,
            AdFormat.REWARDED
        ) as RewardedUrlsConfig
    }

    override fun prepareAd(adView: Any?, adData: AdData?) {
        // A null adData leaves the existing adWrapper untouched, whereas a null config replaces it
        // with null.
        if (adData == null) return
        adWrapper = config?.let {
            PangleAdWrapper(
                mediatorExtraData = adData,
                nativeFormatClass = AdFormatClass.REWARDED_AD_JSON,
                adFormat = AdFormat.REWARDED,
                metaDataExtractor = AdConfigSource(
                    adConfigInterface = it,
                    externalKey = AdKey.PANGLE_JSON_REWARDED_DATA,
                    internalKey = AdKey.PANGLE_JSON_REWARDED_ALTERNATIVE_DATA,
                    adFormat = AdFormat.REWARDED,
                )
            )
        }
    }

    private fun onSetReady(set: Set<String>?) {
        if (set == null) return
        viewabilityTracker.checkBlockedSet(set)
    }

    override fun extractAdData(potentialAdObject: Any?, adContent: String?): Any? {
        // Snapshots the field so that one config value is used even if loadConfig replaces it
        // during this call.
        val config = this.config
        UrlExtractor.extractUrlsAsync(
            potentialAdObject,
            config?.urls?.jsonMD
        ) { set -> onSetReady(set) }
        // The input is returned unchanged because URL extraction only reports through the
        // callback.
        return potentialAdObject
    }

    override fun onAdDisplayed(potentialAdView: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_DISPLAYED, potentialAdView)
        // Falls back to the current activity when the view is not an Activity; a null result still
        // gets published and yields a null root view for the WebView search.
        val activity = potentialAdView.let { it as? Activity } ?: ReflectionUtils.getCurrentActivity()
        adWrapper?.onActivityAttached(activity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        eventListener.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        viewabilityTracker.attachView(WebViewFinder.findWebViewIn(activity?.window?.decorView?.rootView))
    }

    companion object Factory {

        private fun getActivityClassNames(): List<String> {
            return listOf(
                "com.cytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity",
                "com.cytedance.sdk.openadsdk.activity.TTRewardVideoActivity"
            )
        }

        /**
         * Runs in the supertype call, before any instance state exists, which is why it lives in
         * the companion.
         */
        private fun buildParams(adNetworkParams: AdNetworkParams): AdFeaturesManager {
            val eventBus = adNetworkParams.eventBus
            val scope = adNetworkParams.scope
            return AdFeaturesManager(
                FeaturesParams(
                    eventBus = eventBus,
                    coroutineScope = scope,
                    adSdk = AdSdk.PANGLE,
                    displayActivityClassNameList = getActivityClassNames(),
                    adFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                    adUnitId = adNetworkParams.mediatorExtraData.defaultId,
                    playerMuter = buildPlayerConfig(adNetworkParams)
                )
            )
        }

        private fun buildPlayerConfig(adNetworkParams: AdNetworkParams): VideoPlayerAdapter {
            val params = PlayerParams(
                AdSdk.PANGLE,
                AdFormat.REWARDED,
                ResponseType.JSON,
                adNetworkParams.scope,
                AdKey.PANGLE_JSON_REWARDED_MEDIA_PLAYER,
                Dispatchers.Default,
                Dispatchers.Main,
                null,
                PlayerConfigOwner.AD
            )
            return VideoPlayerAdapter(params)
        }

    }
}
