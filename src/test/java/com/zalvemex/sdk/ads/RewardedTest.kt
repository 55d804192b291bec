/*
 * Covers the Rewarded ad class after Chartboost.startWithAppId: caching, showing through
 * CBImpressionActivity, the click, the reward, and the errors of showing while nothing is cached
 * or caching with an empty bid. The RewardedCallback object turns each callback into a string in
 * events, with the error code or null. Each test then compares that one ordered list.
 */
package com.zalvemex.sdk.ads

import android.view.ViewGroup
import com.fakerandroid.boot.FakerActivity
import com.zalvemex.sdk.Chartboost
import com.zalvemex.sdk.callbacks.RewardedCallback
import com.zalvemex.sdk.events.CacheError
import com.zalvemex.sdk.events.CacheEvent
import com.zalvemex.sdk.events.ClickEvent
import com.zalvemex.sdk.events.RewardEvent
import com.zalvemex.sdk.events.ShowError
import com.zalvemex.sdk.events.ShowEvent
import com.zalvemex.sdk.view.CBImpressionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ads.AdScreen
import standin.ads.AdUser.waitMillis

@RunWith(RobolectricTestRunner::class)
class RewardedTest {
    private val events = mutableListOf<String>()
    private val callback = object : RewardedCallback {
        // On success error is null, so the ?. call puts null into the string; the expected lists
        // spell this as loaded null.
        override fun onAdLoaded(event: CacheEvent, error: CacheError?) { events += "loaded ${error?.code}" }
        override fun onAdShown(event: ShowEvent, error: ShowError?) { events += "shown ${error?.code}" }
        override fun onAdClicked(event: ClickEvent) { events += "clicked" }
        override fun onRewardEarned(event: RewardEvent) { events += "reward ${event.reward}" }
    }

    @Before
    fun startSdk() {
        Chartboost.startWithAppId(Robolectric.buildActivity(FakerActivity::class.java).setup().get(), "app", "signature")
    }

    @Test
    fun cachesShowsAndReports() {
        val rewarded = Rewarded("level_end", callback)
        rewarded.cache()
        // Caching completes asynchronously; the short wait lets isCached turn true.
        waitMillis(10)
        assertTrue(rewarded.isCached())

        rewarded.show()
        // show only records the start intent; building CBImpressionActivity from it starts the
        // impression screen in its place.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val screen = Robolectric.buildActivity(CBImpressionActivity::class.java, intent).setup().get()
        // Clicking the first child of the screen's content frame yields the clicked event.
        screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).performClick()
        // Waiting AdScreen.PLAY_MILLIS is what lets reward 1 arrive in events.
        waitMillis(AdScreen.PLAY_MILLIS)

        assertEquals(listOf("loaded null", "shown null", "clicked", "reward 1"), events)
        // Showing consumes the cached ad, so it must be cached again before another show.
        assertFalse(rewarded.isCached())
    }

    @Test
    fun showBeforeCacheAndEmptyBidFail() {
        val rewarded = Rewarded("level_end", callback)
        rewarded.show()
        rewarded.cache("")
        waitMillis(10)
        // show fails synchronously with NO_CACHED_AD before cache is called; the empty bid makes
        // cache fail with INVALID_RESPONSE after the wait.
        assertEquals(listOf("shown NO_CACHED_AD", "loaded INVALID_RESPONSE"), events)
    }
}
