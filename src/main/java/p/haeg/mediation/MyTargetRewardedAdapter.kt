/*
 * Handles rewarded ads for AdSdk.MYTARGET. A shared config fetched into the companion's rewardedAd
 * feeds two things: the player tracker built for the features manager, and the NativeAdHandler
 * made in prepareAd. Construction starts the ad at once. prepareAd must then set adWrapper before
 * onAdDisplayed publishes display events. pauseTracking refetches the shared config.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class MyTargetRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : AdVerificationBase(adNetworkParams, factory.createFeaturesManager(adNetworkParams)) {

    /**
     * This state is static and shared by all instances. Initializers and the init block run in
     * declaration order, so factory exists before loadRewardedAd runs. Class initialization
     * completes before any constructor, so rewardedAd is already fetched when the superclass
     * argument builds the tracker.
     */
    companion object {
        private var rewardedAd: MyTargetRewardedConfig? = null
        private val factory = MyTargetRewardedFactory()

        init {
            factory.loadRewardedAd()
        }
    }

    init {
        startAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun extractAdObject(adNetworkView: Any?): Any? = null

    override fun extractAdData(adObject: Any?, publisherObject: String?): Any? = adObject

    /**
     * Relies on prepareAd having set adWrapper; the !! calls throw otherwise.
     */
    override fun onAdDisplayed(adObject: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_DISPLAYED, adObject)
        // Takes adObject when it is an Activity, otherwise the current activity. Either may be
        // null, and ON_AD_ACTIVITY_DISPLAYED is then still published with null.
        val activity = (adObject as? Activity) ?: ReflectionUtils.getCurrentActivity()
        adWrapper!!.onActivityAttached(activity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        // ON_AD_PLAYER_DATA_READY fires only for a non-null activity whose callback is a
        // NativeAdHandler reporting VIDEO. NORMAL, MRAID, UNKNOWN or a null type publish nothing
        // more.
        activity?.let {
            (adWrapper!!.adCallback as? NativeAdHandler)?.getAdType()?.let {
                if (it == AdType.VIDEO) {
                    eventListener.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
                }
            }
        }
    }

    override fun prepareAd(adNetworkView: Any?, adInfo: AdInfo2?) {
        // A null view or null info leaves the earlier holder and wrapper in place.
        if (adNetworkView == null || adInfo == null) return
        networkParams.adHolder = NativeAdHandler(AdFormat.REWARDED, rewardedAd)
        adWrapper = MyTargetExtractor(adNetworkView, AdFormat.REWARDED, adInfo, networkParams.adHolder as NativeAdHandler)
    }

    override fun parseAdJson(data: Any): JSONObject? = (adWrapper?.adCallback?.data as? JSONObject)

    override fun pauseTracking() {
        super.pauseTracking()
        // The refetch affects only later prepareAd calls and trackers built afterwards. Objects
        // already built keep the reference they were given.
        factory.loadRewardedAd()
    }

    internal class MyTargetRewardedFactory {

        fun loadRewardedAd() {
            rewardedAd = AdapterManager.getInstance().getAdapter(AdSdk.MYTARGET, AdFormat.REWARDED) as? MyTargetRewardedConfig
        }

        fun createRewardedTracker(adNetworkParams: AdNetworkParams): RewardedVideoTracker {
            return RewardedVideoTracker(
                rewardedAd,
                PlayerParams(
                    AdSdk.MYTARGET,
                    AdFormat.REWARDED,
                    ResponseType.JSON,
                    adNetworkParams.scope,
                    AdObjectType.MYTARGET_REWARDED_JSON_MEDIA_PLAYER,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    "qh",
                    PlayerConfigOwner.AD
                )
            )
        }

        fun createFeaturesManager(adNetworkParams: AdNetworkParams): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MYTARGET,
                    displayActivityClassNameList = listOf("com.nz.target.common.MyTargetActivity"),
                    adFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                    adUnitId = adNetworkParams.mediatorExtraData.defaultId,
                    playerMuter = createRewardedTracker(adNetworkParams)
                )
            )
        }

    }

}
