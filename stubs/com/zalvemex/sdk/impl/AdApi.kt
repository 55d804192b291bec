// Stand-in for the Chartboost SDK's ad API: caches one ad for a location and shows it in the SDK's activity.
package com.zalvemex.sdk.impl

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.util.Log
import com.zalvemex.sdk.Chartboost
import com.zalvemex.sdk.Mediation
import com.zalvemex.sdk.ads.Ad
import com.zalvemex.sdk.ads.Banner
import com.zalvemex.sdk.callbacks.InterstitialCallback
import com.zalvemex.sdk.callbacks.RewardedCallback
import com.zalvemex.sdk.events.CacheError
import com.zalvemex.sdk.events.CacheEvent
import com.zalvemex.sdk.events.ClickEvent
import com.zalvemex.sdk.events.RewardEvent
import com.zalvemex.sdk.events.ShowError
import com.zalvemex.sdk.events.ShowEvent
import com.zalvemex.sdk.internal.Model.CBError
import com.zalvemex.sdk.view.CBImpressionActivity
import org.json.JSONException
import org.json.JSONObject
import standin.ads.CreativeServer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Callbacks come on the main thread. A cached ad is shown once; a rewarded ad's reward is earned when its video has
 * played to the end.
 */
class AdApi internal constructor(private val mediation: Mediation?, private val reward: Int) {

    /**
     * The ad's template parameters ("{% name %}" to value): a JSON creative gives them field by field, any other
     * markup is the ad's "{% adm %}"; the creative id is "{% crid %}".
     */
    private class Cached(val adID: String, val markup: String, creativeId: String?) {
        val params: Map<String, String> = HashMap<String, String>().also { params ->
            val json = try { JSONObject(markup) } catch (e: JSONException) { null }
            if (json == null) params["{% adm %}"] = markup
            else json.keys().forEach { params["{% $it %}"] = json.getString(it) }
            params["{% impression_id %}"] = adID
            if (creativeId != null) params["{% crid %}"] = creativeId
        }
    }

    /**
     * The ad on screen: what the impression activity reports to; it holds the creative's view while it shows. A video
     * ad's video is its "{% video_link %}".
     */
    class Impression internal constructor(val adID: String, val markup: String, val video: String?, private val ad: Ad, private val callback: InterstitialCallback, private val reward: Int) {
        var view: View? = null

        fun shown() = callback.onAdShown(ShowEvent(adID, ad), null)
        fun clicked() = callback.onAdClicked(ClickEvent(adID, ad))
        fun completed() = (callback as? RewardedCallback)?.onRewardEarned(RewardEvent(adID, ad, reward))
    }

    private val main = Handler(Looper.getMainLooper())
    private var cached: Cached? = null
    private var showing: Impression? = null
    private var ad: Ad? = null
    private var callback: InterstitialCallback? = null

    private fun remember(ad: Ad, callback: InterstitialCallback) {
        this.ad = ad
        this.callback = callback
    }

    fun cache(ad: Ad, callback: InterstitialCallback) {
        remember(ad, callback)
        load(ad, callback, null)
    }

    fun cacheWithBidResponse(ad: Ad, callback: InterstitialCallback, bidResponse: String) {
        remember(ad, callback)
        load(ad, callback, bidResponse)
    }

    /** A blank location has no ad; a bid response is the ad's markup, else the creative queued for the location. */
    private fun load(ad: Ad, callback: InterstitialCallback, bidResponse: String?) = main.post {
        if (ad.location.isBlank()) {
            callback.onAdLoaded(CacheEvent(null, ad), CacheError(CacheError.Code.NO_AD_FOUND))
        } else {
            val adID = UUID.randomUUID().toString()
            val creative = if (bidResponse == null) CreativeServer.next(Banner.NETWORK, ad.location) else null
            cached = Cached(adID, bidResponse ?: creative?.markup ?: "Chartboost ad for ${ad.location} via ${mediation?.mediationType ?: "direct"}",
                creative?.creativeId)
            callback.onAdLoaded(CacheEvent(adID, ad), null)
        }
    }

    /** Reported to the last ad cached or shown through this API; before any, only logged. */
    fun onCacheFailed(location: String, error: CBError.CBImpressionError) {
        val ad = ad
        val callback = callback
        Log.e("Chartboost", "cache failed at '$location': $error")
        if (ad != null && callback != null) {
            val code = when (error) {
                CBError.CBImpressionError.INVALID_RESPONSE -> CacheError.Code.INVALID_RESPONSE
            }
            main.post { callback.onAdLoaded(CacheEvent(null, ad), CacheError(code)) }
        }
    }

    fun clearCache() {
        cached = null
    }

    fun isCached() = cached != null

    fun show(ad: Ad, callback: InterstitialCallback) {
        remember(ad, callback)
        val shown = cached
        if (shown == null) {
            main.post { callback.onAdShown(ShowEvent(null, ad), ShowError(ShowError.Code.NO_CACHED_AD)) }
            return
        }
        cached = null
        showing = Impression(shown.adID, shown.markup, shown.params["{% video_link %}"], ad, callback, reward).also { SHOWING[shown.adID] = it }
        val context = Chartboost.context!!
        context.startActivity(Intent(context, CBImpressionActivity::class.java)
            .putExtra(CBImpressionActivity.EXTRA_AD_ID, shown.adID)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        private val SHOWING = ConcurrentHashMap<String, Impression>()

        /** The impression the activity for that ad shows; it is handed out once. */
        fun impression(adID: String?): Impression? = adID?.let { SHOWING.remove(it) }
    }
}
