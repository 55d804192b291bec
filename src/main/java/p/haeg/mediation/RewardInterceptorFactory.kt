package p.haeg.mediation

import com.google.android.gms.bds.OnUserEarnedRewardListener

/** Creates the reward interceptor of a Google mobile ads rewarded ad; none without that SDK. */
object RewardInterceptorFactory {
    fun create(params: MediationRewardInterceptorParams<OnUserEarnedRewardListener>): GmaRewardInterceptor? {
        return if (AppUtils.classExists("com.google.android.gms.bds.OnUserEarnedRewardListener")) {
            GmaRewardInterceptor(params)
        } else {
            null
        }
    }
}
