package p.haeg.mediation

import com.google.android.gms.bds.OnUserEarnedRewardListener
import com.google.android.gms.bds.rewarded.RewardItem

/**
 * Gives the reward of a Google mobile ads rewarded (or rewarded interstitial) ad that is force-closed at its time
 * limit: the app's reward listener and the ad's reward are found in the ad, to the config's depths.
 */
class GmaRewardInterceptor(
    params: MediationRewardInterceptorParams<OnUserEarnedRewardListener>,
) : RewardInterceptor<OnUserEarnedRewardListener, RewardItem>(params) {

    override fun notifyUserRewarded(rewardListener: OnUserEarnedRewardListener?, rewardItem: RewardItem?) {
        rewardListener?.onUserEarnedReward(rewardItem ?: return)
    }

    override fun findReward(ad: Any): RewardItem? {
        return DeepSearch.findCached(AdObjectType.UNCACHEABLE, RewardItem::class.java, ad, params.config.getMargin())
    }

    override fun findRewardListener(ad: Any): OnUserEarnedRewardListener? {
        return params.weakRefOfRewardListener?.get()
            ?: DeepSearch.findCached(AdObjectType.UNCACHEABLE, OnUserEarnedRewardListener::class.java, ad, params.config.getWidth())
    }
}
