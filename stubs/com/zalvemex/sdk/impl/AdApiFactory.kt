// Stand-in for the Chartboost SDK's factory of ad APIs.
package com.zalvemex.sdk.impl

import com.zalvemex.sdk.Mediation

object AdApiFactory {
    fun createInterstitialApi(mediation: Mediation?): AdApi = AdApi(mediation, reward = 0)

    fun createRewardedApi(mediation: Mediation?): AdApi = AdApi(mediation, reward = 1)
}
