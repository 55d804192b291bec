/*
 * Watches a rewarded VAST ad from BIGO_ADS once it is shown. Construction loads a
 * RewardedJsonConfig and binds the loaded ad. On display, the activity is taken from the view or
 * looked up as the current one, and is polled for when neither exists. Once an activity is found,
 * attachActivity passes it to the wrapper, publishes activity and player events, and starts a web
 * view script kept in disposables. The companion builds the feature manager and player adapter
 * that go to the superclass constructor.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class BigoRewardedVastAdNetwork(adNetworkParams: AdNetworkParams) : AdBaseController(
    adNetworkParams, createAdNetworkController(adNetworkParams)
) {
    /**
     * Null until loadRewardedConfig runs; bindAdView and trackDisplay read it, and pauseTracking
     * replaces it.
     */
    private var rewardedConfig: RewardedJsonConfig? = null

    init {
        // Runs before binding because bindAdView creates no wrapper while rewardedConfig is null.
        loadRewardedConfig()
        bindAndStart(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * The wrapper is told first, then both events go out in order with the activity as payload,
     * and tracking starts last.
     */
    private fun attachActivity(activity: Activity) {
        adWrapper.onActivityAttached(activity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        eventListener.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        trackDisplay(activity)
    }

    override fun onAdDisplayed(view: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_DISPLAYED, view)

        containsAdActivity(activityClassNames())

        // The displayed view is used when it is itself an Activity; otherwise the current activity
        // is looked up. attachActivity returns Unit, so the fallback poll runs only when no
        // activity was found.
        val activity = view as? Activity ?: ReflectionUtils.getCurrentActivity()
        activity?.let { attachActivity(it) }
            ?: showWithFallback()
    }


    override fun bindAdView(adView: Any?, mediatorExtraData: AdData?) {
        // Both a view and mediator data are needed; if either is missing, adWrapper is left
        // unchanged.
        adView ?: return
        mediatorExtraData ?: return
        rewardedConfig?.let {
            adWrapper =
                BigoAdWrapper(
                    adView, AdFormat.REWARDED, mediatorExtraData, BigoAdAdapter(
                        AdFormat.REWARDED, it, AdKey.BIGO_REWARDED_DATA
                    )
                )
        }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        // The config is reloaded after the superclass pause, so a later trackDisplay reads the
        // current adapter settings.
        loadRewardedConfig()
    }


    private fun trackDisplay(view: Any?) {
        // The script gets md from the config's web view details, or 13 when the config or its
        // details are missing.
        view ?: return
        disposables.add(
            AdWebViewScript(
                adNetworkParams.scope,
                AdKey.BIGO_REWARDED_WV,
                view,
                rewardedConfig?.wvDetails?.md ?: 13,
                verificationSession,
                BigoRewardedVastAdNetwork::class.java,
                "onAdDisplayed"
            )
        )
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    // Retries resolving the current activity when none was available at display time.
    private fun showWithFallback() {
        // Polls from 50 ms, the delay doubling every second attempt, for at most 2000 ms. A null
        // result attaches nothing.
        DynamicPoller.create(
            PollerConfig(
                initialDelayMS = 50,
                maxDurationMS = 2000,
                delayMultiplier = 2,
                coroutineScope = adNetworkParams.scope,
                pollerDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = "BigoRewardedVastAdNetwork_Pref_Key",
                description = "BigoRewardedVastAdNetwork"
            ),
            { ReflectionUtils.getCurrentActivity() },
            { activity -> activity?.let { attachActivity(it) } }
        )
    }

    /**
     * Replaces the field with what AdapterManager holds for BIGO_ADS rewarded, cast to
     * RewardedJsonConfig.
     */
    private fun loadRewardedConfig() {
        this.rewardedConfig = AdapterManager.getInstance()
            .getAdapter(AdSdk.BIGO_ADS, AdFormat.REWARDED) as RewardedJsonConfig
    }

    companion object {

        /**
         * The same two class names feed FeaturesParams and the containsAdActivity call in
         * onAdDisplayed.
         */
        private fun activityClassNames(): List<String> =
            listOf(
                "sg.bigo.ads.api.AdActivity",
                "sg.bigo.ads.api.CompanionAdActivity"
            )

        /**
         * It sits in the companion because its result is a superclass constructor argument, so it
         * can use only adNetworkParams and no instance state.
         */
        private fun createAdNetworkController(adNetworkParams: AdNetworkParams): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.BIGO_ADS,
                    displayActivityClassNameList = activityClassNames(),
                    adFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                    adUnitId = adNetworkParams.mediatorExtraData.defaultId,
                    playerMuter = createPlayerConfig(adNetworkParams),
                )
            )
        }

        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): VideoPlayerAdapter {
            // Marks the player as VAST, with a stats key equal to the name of
            // AdKey.BIGO_REWARDED_MEDIA, the same key that is used as reflectionId.
            return VideoPlayerAdapter(
                PlayerParams(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.REWARDED,
                    adDataType = ResponseType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdKey.BIGO_REWARDED_MEDIA,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = AdKey.BIGO_REWARDED_MEDIA.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }

    }
}
