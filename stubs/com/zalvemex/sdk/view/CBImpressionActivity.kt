// Stand-in for the Chartboost SDK's impression activity: it shows the ad that started it in a WebView.
package com.zalvemex.sdk.view

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.zalvemex.sdk.impl.AdApi
import standin.ads.AdScreen
import standin.ads.CreativeActivity
import standin.ads.CreativePage

/**
 * A tap on the creative is a click; once it has played AdScreen.PLAY_MILLIS the reward is earned; the user closes
 * the activity.
 */
class CBImpressionActivity : Activity() {
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val impression = AdApi.impression(intent.getStringExtra(EXTRA_AD_ID))
        if (impression == null) {
            finish()
            return
        }
        val creative = CreativePage(this, impression.markup)
        creative.setOnClickListener { impression.clicked() }
        impression.view = creative
        setContentView(creative)
        impression.shown()
        handler.postDelayed(creative::requestResources, CreativeActivity.RENDER_DELAY_MILLIS)
        handler.postDelayed({ impression.completed() }, AdScreen.PLAY_MILLIS)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_AD_ID = "com.zalvemex.sdk.ad_id"
    }
}
