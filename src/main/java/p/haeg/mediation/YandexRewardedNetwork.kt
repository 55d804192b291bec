/*
 * Controls a Yandex rewarded ad. The companion builds feature parameters whose player muter runs
 * extraction on the default dispatcher and callbacks on the main thread. init reads the
 * YandexRewardedConfig adapter before binding the loaded ad. bindAdView uses that config for the
 * metadata extractor. On display it marks the ad consumed and resolves the activity, then
 * publishes displayed, activity-displayed and player-data-ready in that order. pauseTracking
 * reloads the config.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class YandexRewardedNetwork(adNetworkParams: AdNetworkParams) : AdBaseController(adNetworkParams, Factory.buildParams(adNetworkParams)) {
    /**
     * Declared above the init block, so this null is assigned before init fetches the adapter and
     * does not overwrite it.
     */
    private var yandexRewarded: YandexRewardedConfig? = null
    
    init {
        // Fetched before bindAndStart so yandexRewarded is set before binding.
        fetchYandexAd()
        bindAndStart(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    companion object Factory {

        private fun buildParams(adNetworkParams: AdNetworkParams): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.YANDEX,
                    displayActivityClassNameList = listOf("com.zandex.mobile.ads.common.AdActivity"),
                    adFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                    adUnitId = adNetworkParams.mediatorExtraData.defaultId,
                    playerMuter = buildAudioTrackParams(adNetworkParams)
                )
            )
        }

        fun buildAudioTrackParams(
            adNetworkParams: AdNetworkParams
        ) = YandexRequestConfig(
            PlayerParams(
                AdSdk.YANDEX,
                AdFormat.REWARDED,
                ResponseType.VAST,
                adNetworkParams.scope,
                AdObjectType.YANDEX_REWARDED_AUDIO_TRACK,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = AdObjectType.YANDEX_REWARDED_DATA.name,
                playerConfigOwner = PlayerConfigOwner.AD
            )
        )
    }

    override fun bindAdView(adView: Any?, mediatorExtraData: AdData?) {
        // A null view or null extra data leaves adWrapper unchanged.
        if (adView == null) return
        if (mediatorExtraData == null) return
        val ahAdapter = YandexRewardedMetaDataExtractor(yandexRewarded)
        adWrapper = RewardedAdBinder(adView, AdFormat.REWARDED, mediatorExtraData, ahAdapter)
    }

    override fun onAdDisplayed(view: Any?) {
        val yandexAdObject = adNetworkParams.mediatorExtraData.adObjectRef
        notifyUserConsumed(yandexAdObject)
        eventListener.publish(AdEventType.ON_AD_DISPLAYED, view)

        // A view that is not an Activity is replaced by the current activity from ReflectionUtils.
        val activity = if (view is Activity) view else ReflectionUtils.getCurrentActivity()
        adWrapper?.onActivityAttached(activity)
        eventListener.publish(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
        eventListener.publish(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun pauseTracking() {
        super.pauseTracking()
        // The new config reaches the next bindAdView; an existing adWrapper keeps the extractor it
        // was built with.
        fetchYandexAd()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    fun fetchYandexAd() {
        // Null when no adapter is registered or it is not a YandexRewardedConfig.
        yandexRewarded = AdapterManager.getInstance()
            .getAdapter(AdSdk.YANDEX, AdFormat.REWARDED) as? YandexRewardedConfig
    }
}
