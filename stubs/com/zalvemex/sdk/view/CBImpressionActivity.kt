// Stand-in for the Chartboost SDK's impression activity: it shows the ad that started it.
package com.zalvemex.sdk.view

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.zalvemex.sdk.impl.AdApi
import standin.ads.AdScreen

/**
 * A tap on the creative is a click; once it has played AdScreen.PLAY_MILLIS the reward is earned; the user closes
 * the activity.
 */
class CBImpressionActivity : Activity() {
    private val handler = Handler(Looper.getMainLooper())
    private var completed: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val impression = AdApi.impression(intent.getStringExtra(EXTRA_AD_ID))
        if (impression == null) {
            finish()
            return
        }
        val creative = TextView(this)
        creative.text = impression.markup
        creative.setOnClickListener { impression.clicked() }
        setContentView(creative)
        impression.shown()
        completed = Runnable { impression.completed() }.also { handler.postDelayed(it, AdScreen.PLAY_MILLIS) }
    }

    override fun onDestroy() {
        completed?.let { handler.removeCallbacks(it) }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_AD_ID = "com.zalvemex.sdk.ad_id"
    }
}
