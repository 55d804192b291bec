// Stand-in for the Chartboost SDK's impression activity: it shows the ad that started it in a WebView, a video ad's video in a SurfaceView.
package com.zalvemex.sdk.view

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.ViewGroup
import com.google.android.exoplayer2.ExoPlayer
import com.zalvemex.sdk.impl.AdApi
import standin.ads.AdScreen
import standin.ads.CreativeActivity
import standin.ads.CreativePage

/**
 * A tap on the creative is a click; once it has played AdScreen.PLAY_MILLIS the reward is earned; the user closes
 * the activity. A video ad's video plays from the start, with sound, in an ExoPlayer rendering into a SurfaceView over
 * the creative.
 */
class CBImpressionActivity : Activity() {
    private val handler = Handler(Looper.getMainLooper())

    /** The video's player while a video ad shows. */
    var player: ExoPlayer? = null
        private set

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
        impression.video?.let { video ->
            val surface = SurfaceView(this)
            addContentView(surface, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            player = ExoPlayer().apply {
                setVideoSurfaceView(surface)
                setMediaItem(video, AdScreen.PLAY_MILLIS)
                prepare()
                play()
            }
        }
        impression.shown()
        handler.postDelayed(creative::requestResources, CreativeActivity.RENDER_DELAY_MILLIS)
        handler.postDelayed({ impression.completed() }, AdScreen.PLAY_MILLIS)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        player?.stop()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_AD_ID = "com.zalvemex.sdk.ad_id"
    }
}
