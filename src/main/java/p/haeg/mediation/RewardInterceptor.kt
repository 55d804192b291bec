package p.haeg.mediation

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Gives the user the reward a rewarded ad holds when the SDK force-closes the ad (its time limit)
 * before the network rewarded: on BEFORE_AD_FORCE_CLOSED of the ad's event bus it finds the reward
 * and the app's reward listener in the ad and tells that listener, once. A reward the network
 * gives itself is marked (markRewarded), and the hook then passes on no second one.
 */
abstract class RewardInterceptor<L, R>(val params: MediationRewardInterceptorParams<L>) {

    private val rewarded = AtomicBoolean(false)

    private val beforeForceClose: (Any?) -> Unit = { intercept() }

    init {
        params.eventBus.subscribe(AdEvent.BEFORE_AD_FORCE_CLOSED, beforeForceClose)
    }

    abstract fun notifyUserRewarded(rewardListener: L?, rewardItem: R?)

    abstract fun findReward(ad: Any): R?

    abstract fun findRewardListener(ad: Any): L?

    fun isRewarded(): Boolean = rewarded.get()

    fun markRewarded() {
        rewarded.set(true)
    }

    fun intercept() {
        val ad = params.weakRefOfAd.get() ?: return
        if (rewarded.getAndSet(true)) return
        notifyUserRewarded(findRewardListener(ad), findReward(ad))
    }

    fun release() {
        params.eventBus.unsubscribe(AdEvent.BEFORE_AD_FORCE_CLOSED, beforeForceClose)
        params.clear()
    }
}
