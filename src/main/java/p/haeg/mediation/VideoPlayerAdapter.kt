/*
 * Finds the MediaPlayer inside an ad object, mutes it and reports its duration to a
 * PlayerInfoListener. load does nothing unless AdMuter allows muting. It searches the ad object
 * asynchronously and passes the result to onPlayerReady, or falls back to AudioTrackMuter when no
 * player is found. A player that is already playing is reported at once, except for PANGLE.
 * Otherwise the report waits for the first rendered video frame.
 */
package p.haeg.mediation

import android.media.MediaPlayer
import com.appharbr.sdk.engine.AdSdk

class VideoPlayerAdapter(playerParams: PlayerParams) : PlayerTracker(playerParams), ResourceLoader {

    private fun mute(mediaPlayer: MediaPlayer?) {
        try {
            mediaPlayer?.setVolume(0f, 0f)
        } catch (e: Exception) {
            // A failed setVolume is only logged, so reporting the result still goes ahead.
            logException(e)
        }
    }

    private fun onPlayerReady(player: MediaPlayer?, callback: PlayerInfoListener) {
        player?.also {
            if (it.isPlaying && playerParams.adSdk != AdSdk.PANGLE) {
                notifyResult(it, callback, it.duration)
            } else {
                // Wait for the first rendered frame before reporting the duration
                it.setOnInfoListener { mediaPlayer, what, _ ->
                    onPlayerInfo(
                        this,
                        callback,
                        it,
                        mediaPlayer,
                        what
                    )
                }
            }
            // Muted right away in both branches, and notifyResult mutes again when it reports.
            mute(it)
        }
    }

    private fun notifyResult(
        mediaPlayer: MediaPlayer,
        returnResult: PlayerInfoListener,
        duration: Int
    ) {
        mute(mediaPlayer)
        sendResult(returnResult, duration)
    }

    private fun onPlayerInfo(
        adapter: VideoPlayerAdapter,
        returnResult: PlayerInfoListener,
        applyPlayer: MediaPlayer,
        mp: MediaPlayer,
        what: Int
    ): Boolean {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            adapter.notifyResult(mp, returnResult, mp.duration)
            // Removing the listener means the duration is reported once, even if rendering starts
            // again.
            applyPlayer.setOnInfoListener(null)
        }
        // Returning false leaves the info event marked as not handled.
        return false
    }

    private fun sendResult(
        returnResult: PlayerInfoListener,
        duration: Int
    ) {
        returnResult.onPlayerInfo(
            PlayerInfo(MuteState.Unknown, true, duration.toLong())
        )
    }

    override fun load(adObject: Any?, callback: PlayerInfoListener) {
        if (!AdMuter.isMutingAllowed) return
        adObject ?: return
        extractAsync(
            MediaPlayer::class.java,
            adObject
        ) {
            // onPlayerReady receives null when nothing was found and does nothing in that case.
            onPlayerReady(it, callback)
            // No MediaPlayer found: fall back to AudioTrack based muting
            if (it == null) {
                AudioTrackMuter(playerParams).load(adObject, callback)
            }
        }
    }

    override fun releaseResources() {
        cancelJob()
    }

}
