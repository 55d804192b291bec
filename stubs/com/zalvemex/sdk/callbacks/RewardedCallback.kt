// Stand-in for the Chartboost SDK's rewarded ad callback.
package com.zalvemex.sdk.callbacks

import com.zalvemex.sdk.events.RewardEvent

/** An interstitial's callback that also hears the reward. */
interface RewardedCallback : InterstitialCallback {
    fun onRewardEarned(event: RewardEvent)
}
