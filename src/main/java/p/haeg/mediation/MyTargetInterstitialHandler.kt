/*
 * Verifies MyTarget interstitials. The companion caches the interstitial config from
 * AdapterManager and uses it to build the features manager and ExoPlayer adapter handed to the
 * base class. Each instance starts on the loaded ad at construction and wraps the view in a
 * MyTargetExtractor. It reads ad JSON from that wrapper's callback. On display it publishes
 * consumption, display and activity events, plus a player-data event for video ads.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class MyTargetInterstitialHandler(adNetworkParams: AdNetworkParams) :
    AdVerificationBase(
        adNetworkParams,
        MyTargetCompanion.buildDefaultParams(adNetworkParams)
    ) {

    /**
     * The companion is initialised when buildDefaultParams is first called from the
     * super-constructor call, so its init fills handlerInstance before buildConfig reads it.
     */
    companion object MyTargetCompanion {
        private var handlerInstance: InterstitialWebViewConfig? = null

        init {
            initHandler()
        }

        /**
         * handlerInstance is shared by every instance; later reads see the latest setHandler or
         * initHandler call.
         */
        fun getHandler(): InterstitialWebViewConfig? = handlerInstance

        fun setHandler(handler: InterstitialWebViewConfig?) {
            handlerInstance = handler
        }

        /**
         * This is evaluated as a base-class constructor argument, before this class's own init
         * block runs.
         */
        fun buildDefaultParams(adNetworkParams: AdNetworkParams) = AdFeaturesManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.MYTARGET,
            displayActivityClassNameList = listOf("com.nz.target.common.MyTargetActivity"),
            adFormat = AdFormat.INTERSTITIAL,
            mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
            adUnitId = adNetworkParams.mediatorExtraData.defaultId,
            playerMuter = buildConfig(adNetworkParams)
        )
    )

        /**
         * config is whatever handler is cached at call time, and is null when the registered
         * adapter is not an InterstitialWebViewConfig.
         */
        fun buildConfig(adNetworkParams: AdNetworkParams) = ExoPlayerAdapter(
            config = getHandler(),
            playerParams = PlayerParams(
                adSdk = AdSdk.MYTARGET,
                adFormat = AdFormat.INTERSTITIAL,
                adDataType = ResponseType.JSON,
                coroutineScope = adNetworkParams.scope,
                reflectionId = AdObjectType.UNCACHEABLE,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = null,
                playerConfigOwner = PlayerConfigOwner.AD,
            )
        )

        fun initHandler() {
            val config = AdapterManager.getInstance().getAdapter(
                AdSdk.MYTARGET,
                AdFormat.INTERSTITIAL
            )
            // as? turns an adapter of any other type into null, which clears the cached handler.
            setHandler(config as? InterstitialWebViewConfig)
        }
    }

    /**
     * This runs after the base class is built, so the features manager and player adapter already
     * exist when startAd is called.
     */
    init {
        startAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun prepareAd(view: Any?, mediatorExtraData: AdData?) {
        // If either argument is null, adWrapper is left unset.
        if (view == null || mediatorExtraData == null) return

        adWrapper = MyTargetExtractor(
            view = view,
            adFormat = AdFormat.INTERSTITIAL,
            adData = mediatorExtraData,
            adViewExtractor = networkParams.adHolder as NativeAdHandler
        )
    }

    /**
     * The data argument is ignored; the result is null when the wrapper, its callback or a
     * JSONObject payload is missing.
     */
    override fun parseAdJson(data: Any): JSONObject? {
        return adWrapper?.adCallback?.getData() as? JSONObject
    }

    /**
     * The view itself serves as the extracted data, and adContent is not used.
     */
    override fun extractAdData(view: Any?, adContent: String?) = view

    override fun extractAdObject(view: Any?): Any? = null

    override fun onAdDisplayed(view: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_DISPLAYED, view)
        // A view that is itself an Activity is preferred; otherwise ReflectionUtils supplies the
        // current one, possibly null.
        val activity = if (view is Activity) view else ReflectionUtils.getCurrentActivity()
        adWrapper.onActivityAttached(activity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        // Both events above are published even for a null activity; only the video check below is
        // skipped.
        if (activity == null) {
            return
        }
        val adHolder = adWrapper.adCallback

        // The player-data event fires only for video ads whose callback is a NativeAdHandler.
        if (
            adHolder is NativeAdHandler &&
            adHolder.getAdType() == AdType.VIDEO
        ) {
            eventListener.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        // After the base pause, the cached config is reloaded from AdapterManager so later
        // buildConfig calls see the current adapter.
        initHandler()
    }
}
