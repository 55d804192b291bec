// Stand-in for the Chartboost SDK's interstitial ad callback.
package com.zalvemex.sdk.callbacks

import com.zalvemex.sdk.events.CacheError
import com.zalvemex.sdk.events.CacheEvent
import com.zalvemex.sdk.events.ClickEvent
import com.zalvemex.sdk.events.ShowError
import com.zalvemex.sdk.events.ShowEvent

interface InterstitialCallback {
    /** A null error means the ad is cached. */
    fun onAdLoaded(event: CacheEvent, error: CacheError?)

    /** A null error means the ad is on screen. */
    fun onAdShown(event: ShowEvent, error: ShowError?)

    fun onAdClicked(event: ClickEvent)
}
