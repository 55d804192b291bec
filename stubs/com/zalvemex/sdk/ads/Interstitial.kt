// Stand-in for the Chartboost SDK's interstitial ad: it caches its location's ad through the SDK's ad API and shows it in the SDK's impression activity.
package com.zalvemex.sdk.ads

import android.os.Handler
import android.os.Looper
import com.zalvemex.sdk.Chartboost
import com.zalvemex.sdk.Mediation
import com.zalvemex.sdk.callbacks.InterstitialCallback
import com.zalvemex.sdk.events.CacheError
import com.zalvemex.sdk.events.CacheEvent
import com.zalvemex.sdk.events.ShowError
import com.zalvemex.sdk.events.ShowEvent
import com.zalvemex.sdk.impl.AdApi
import com.zalvemex.sdk.impl.AdApiFactory
import com.zalvemex.sdk.internal.Model.CBError

/** As the rewarded ad: every use waits for the SDK's start, whose absence is reported on the main thread. */
class Interstitial(override val location: String, callback: InterstitialCallback, mediation: Mediation? = null) : Ad {
    private val api: AdApi = AdApiFactory.createInterstitialApi(mediation)

    private val callback = callback

    private val main = Handler(Looper.getMainLooper())

    private fun started(isCache: Boolean): Boolean {
        if (!Chartboost.isSdkStarted()) main.post {
            if (isCache) callback.onAdLoaded(CacheEvent(null, this), CacheError(CacheError.Code.SESSION_NOT_STARTED))
            else callback.onAdShown(ShowEvent(null, this), ShowError(ShowError.Code.SESSION_NOT_STARTED))
        }
        return Chartboost.isSdkStarted()
    }

    override fun cache() {
        if (started(true)) api.cache(this, callback)
    }

    override fun cache(bidResponse: String?) {
        if (!started(true)) return
        if (bidResponse.isNullOrEmpty()) api.onCacheFailed("", CBError.CBImpressionError.INVALID_RESPONSE)
        else api.cacheWithBidResponse(this, callback, bidResponse)
    }

    override fun clearCache() {
        if (Chartboost.isSdkStarted()) api.clearCache()
    }

    override fun isCached() = Chartboost.isSdkStarted() && api.isCached()

    override fun show() {
        if (started(false)) api.show(this, callback)
    }
}
