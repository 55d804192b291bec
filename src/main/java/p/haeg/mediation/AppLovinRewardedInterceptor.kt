/*
 * Recovers the AppLovin MAX reward and listener for a rewarded ad so that RewardInterceptor can
 * forward the reward. findReward locates the MaxReward with a nested deep search, and
 * findRewardListener reads the listener from a weak reference in params. notifyUserRewarded passes
 * the reward to onUserRewarded together with the weakly held ad. The companion factory returns an
 * interceptor only when three SDK classes are on the classpath.
 */
package p.haeg.mediation

import com.lanlevio.mediation.MaxAd
import com.lanlevio.mediation.MaxReward
import com.lanlevio.mediation.MaxRewardedAdListener
import com.lanlevio.mediation.adapters.MediationAdapterBase

class AppLovinRewardedInterceptor(
    mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>,
) : RewardInterceptor<MaxRewardedAdListener, MaxReward>(mediationRewardInterceptorParams) {

    override fun notifyUserRewarded(rewardListener: MaxRewardedAdListener?, rewardItem: MaxReward?) {
        // With no reward, nothing is sent.
        val ad = rewardItem ?: return
        // Nothing is sent if the ad was collected or is not a MaxAd, or if the listener is null.
        rewardListener?.onUserRewarded(params.weakRefOfAd.get() as? MaxAd ?: return, ad)
    }

    override fun findReward(ad: Any): MaxReward? {
        // Searches in two steps. The first finds the MediationAdapterBase inside the ad to the
        // config's first depth (getWidth). The second finds the MaxReward within it, up to getMargin.
        return DeepSearch.findCached(
            AdObjectType.UNCACHEABLE,
            MaxReward::class.java,
            DeepSearch.findCached(
                AdObjectType.UNCACHEABLE,
                MediationAdapterBase::class.java,
                ad,
                params.config.getWidth(),
            ),
            params.config.getMargin(),
        )
    }

    override fun findRewardListener(ad: Any): MaxRewardedAdListener? {
        // The listener comes from params, not from the ad argument; the result is null once the
        // listener has been collected or if no reference was given.
        return params.weakRefOfRewardListener?.get()
    }

    companion object RewardedInterceptorFactory {
        fun create(mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>): AppLovinRewardedInterceptor? {
            // All three checks must pass; one missing class yields null, so callers must handle a
            // null interceptor.
            return if (
                AppUtils.classExists("com.lanlevio.mediation.adapter.listeners.MaxRewardedAdapterListener") &&
                AppUtils.classExists("com.lanlevio.mediation.MaxReward") &&
                AppUtils.classExists("com.lanlevio.mediation.adapters.MediationAdapterBase")
            ) {
                AppLovinRewardedInterceptor(mediationRewardInterceptorParams)
            } else {
                null
            }
        }
    }
}
