/*
 * Wraps a rewarded ad at one location and checks Chartboost.isSdkStarted() before every cache,
 * show, clear and cached check. When the SDK is started, each call goes to an AdApi built lazily
 * from the optional mediation, which receives this ad and the callback. When it is not started,
 * cache and show report SESSION_NOT_STARTED to the callback asynchronously on the main thread,
 * clearCache does nothing, and isCached returns false.
 */
package com.zalvemex.sdk.ads

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.os.HandlerCompat
import com.zalvemex.sdk.Chartboost
import com.zalvemex.sdk.Mediation
import com.zalvemex.sdk.callbacks.RewardedCallback
import com.zalvemex.sdk.events.CacheError
import com.zalvemex.sdk.events.CacheEvent
import com.zalvemex.sdk.events.ShowError
import com.zalvemex.sdk.events.ShowEvent
import com.zalvemex.sdk.impl.AdApi
import com.zalvemex.sdk.impl.AdApiFactory
import com.zalvemex.sdk.internal.Model.CBError

class Rewarded(
    override val location: String,
    private val callback: RewardedCallback,
    private val mediation: Mediation? = null
) : Ad {

    /**
     * Built on first use, so an ad whose calls all hit the not-started branch never creates an
     * AdApi.
     */
    private val api: AdApi by lazy { AdApiFactory.createRewardedApi(mediation) }

    private val mainThreadHandler: Handler = HandlerCompat.createAsync(Looper.getMainLooper())

    private fun postSessionNotStartedInMainThread(isCache: Boolean) {
        try {
            // Posting rather than calling directly delivers the error on the main thread after
            // cache() or show() returns, whichever thread called them.
            mainThreadHandler.post {
                if (isCache) {
                    callback.onAdLoaded(
                        CacheEvent(null, this),
                        CacheError(CacheError.Code.SESSION_NOT_STARTED)
                    )
                } else {
                    callback.onAdShown(
                        ShowEvent(null, this),
                        ShowError(ShowError.Code.SESSION_NOT_STARTED)
                    )
                }

            }

        } catch (e: Exception) {
            Log.e("Chartboost", "Interstitial ad cannot post session not started callback $e")
        }
    }

    override fun cache() {
        if (!Chartboost.isSdkStarted()) {
            postSessionNotStartedInMainThread(true)
            return
        }

        api.cache(this, callback)
    }

    override fun cache(bidResponse: String?) {
        if (!Chartboost.isSdkStarted()) {
            postSessionNotStartedInMainThread(true)
            return
        }

        // A null or empty bid response never reaches cacheWithBidResponse; instead, the failure
        // goes to the AdApi with an empty string and INVALID_RESPONSE.
        if (bidResponse.isNullOrEmpty()) {
            api.onCacheFailed("", CBError.CBImpressionError.INVALID_RESPONSE)
        } else {
            api.cacheWithBidResponse(this, callback, bidResponse)
        }
    }

    override fun clearCache() {
        if (Chartboost.isSdkStarted()) {
            api.clearCache()
        }
    }

    override fun isCached() = if (Chartboost.isSdkStarted()) {
        api.isCached()
    } else {
        false
    }

    override fun show() {
        if (!Chartboost.isSdkStarted()) {
            postSessionNotStartedInMainThread(false)
            return
        }
        api.show(this, callback)
    }


}
