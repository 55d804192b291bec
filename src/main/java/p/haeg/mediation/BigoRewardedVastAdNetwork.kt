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
    private var rewardedConfig: RewardedJsonConfig? = null

    /**
     * The config is loaded before binding because bindAdView builds the wrapper only when
     * rewardedConfig is set.
     */
    init {
        loadRewardedConfig()
        bindAndStart(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    private fun attachActivity(activity: Activity) {
        adWrapper.prepare(activity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        eventListener.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        trackDisplay(activity)
    }

    override fun onAdDisplayed(view: Any?) {
        reportShown(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_DISPLAYED, view)

        reportBlockedActivities(activityClassNames())

        // If the view is not an Activity, the current activity is used. If there is none, the
        // lookup is retried.
        val activity = view as? Activity ?: ReflectionUtils.getCurrentActivity()
        activity?.let { attachActivity(it) }
            ?: showWithFallback()
    }


    override fun bindAdView(adView: Any?, mediatorExtraData: AdData?) {
        adView ?: return
        mediatorExtraData ?: return
        // With no config the existing adWrapper is left unchanged.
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
        // The config is reloaded after pausing so later binds read the adapter's current config.
        loadRewardedConfig()
    }


    private fun trackDisplay(view: Any?) {
        view ?: return
        // The md value falls back to 13 when there is no config or no web view details.
        flowRunner().execute(
            AdWebViewScript(
                adNetworkParams.scope,
                AdKey.BIGO_REWARDED_WV,
                view,
                rewardedConfig?.wvDetails?.md ?: 13,
                jsWrapperFlow,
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
        // This makes two retries, starting at 50 ms and capped at 2000 ms. A null result attaches
        // nothing.
        RetryScheduler.RetryExecutor.run(
            config = RetryConfig(
                initialDelayMs = 50,
                maxDelayMs = 2000,
                retries = 2,
                scope = adNetworkParams.scope,
                ioDispatcher = Dispatchers.Default,
                mainDispatcher = Dispatchers.Main,
                prefsKey = "BigoRewardedVastAdNetwork_Pref_Key",
                containerName = "BigoRewardedVastAdNetwork"
            ),
            taskProvider = { ReflectionUtils.getCurrentActivity() },
            onSuccess = { activity -> activity?.let { attachActivity(it) } }
        )
    }

    private fun loadRewardedConfig() {
        // The cast is not nullable, so a null or differently typed adapter throws here.
        this.rewardedConfig = AdapterManager.getInstance()
            .getAdapter(AdSdk.BIGO_ADS, AdFormat.REWARDED) as RewardedJsonConfig
    }

    companion object {

        /**
         * The same names serve as the controller's activity classes and in the blocked-activity
         * report.
         */
        private fun activityClassNames(): List<String> =
            listOf(
                "sg.bigo.ads.api.AdActivity",
                "sg.bigo.ads.api.CompanionAdActivity"
            )

        private fun createAdNetworkController(adNetworkParams: AdNetworkParams): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    sdk = AdSdk.BIGO_ADS,
                    activityClasses = activityClassNames(),
                    adFormat = AdFormat.REWARDED,
                    sdkOrigin = adNetworkParams.mediatorExtraData.sdkOrigin,
                    defaultId = adNetworkParams.mediatorExtraData.defaultId,
                    playerConfig = createPlayerConfig(adNetworkParams),
                )
            )
        }

        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): PlayerParamsHolder {
            return PlayerParamsHolder(
                PlayerParams(
                    sdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.REWARDED,
                    responseType = ResponseType.VAST,
                    scope = adNetworkParams.scope,
                    prefId = AdKey.BIGO_REWARDED_MEDIA,
                    ioDispatcher = Dispatchers.Default,
                    mainDispatcher = Dispatchers.Main,
                    prefName = AdKey.BIGO_REWARDED_MEDIA.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }

    }
}
