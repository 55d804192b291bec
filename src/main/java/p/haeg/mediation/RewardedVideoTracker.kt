/*
 * Mutes a MediaPlayer pulled from a loaded rewarded ad and reports its duration to the listener.
 * If no MediaPlayer is found, it defers to ExoPlayerAdapter's own loading.
 */
package p.haeg.mediation

import android.media.MediaPlayer

class RewardedVideoTracker(config: ExoPlayerConfig?, playerParams: PlayerParams) : ExoPlayerAdapter(
    config,
    playerParams,
    AdObjectType.MYTARGET_REWARDED_JSON_EXOPLAYER
) {
    override fun load(any: Any?, callback: PlayerInfoListener) {

        if (!AdMuter.isMutingAllowed) return
        any ?: return
        extractAsync(MediaPlayer::class.java, any) { player ->
            if (player != null) {
                // A player already playing is reported at once; otherwise reporting waits for the
                // first rendered video frame.
                if (player.isPlaying) {
                    onPlayerReady(player, callback, duration = player.duration)
                } else {
                    player.setOnInfoListener { mediaPlayer, what, extra ->
                        // Check if this is MEDIA_INFO_VIDEO_RENDERING_START
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            onPlayerReady(mediaPlayer, callback, duration = mediaPlayer.duration)
                            // Removing the listener ensures the ready report is sent only once.
                            player.setOnInfoListener(null)
                        }

                        // Returning false tells MediaPlayer this info event was not handled here.
                        false
                    }
                }
                // Muted right away as well, so sound is off even before rendering starts.
                setMuted(player)
            } else {
                // No MediaPlayer found, so the ExoPlayer path from the superclass is tried
                // instead.
                super.load(any, callback)
            }
        }
    }

    private fun onPlayerReady(
        mediaPlayer: MediaPlayer,
        callback: PlayerInfoListener,
        duration: Int
    ) {
        setMuted(
            mediaPlayer
        )
        notifyPlayerInfo(callback, duration = duration)
    }


    private fun setMuted(mediaPlayer: MediaPlayer?) {
        try {
            // setVolume can throw if the player is in an invalid state; the exception is logged
            // and muting is skipped.
            mediaPlayer?.setVolume(0f, 0f)
        } catch (e: Exception) {
            SdkLogger.logException(e)
        }
    }


    private fun notifyPlayerInfo(callback: PlayerInfoListener, duration: Int) {
        val playerInfo = PlayerInfo(
            MuteState.Unknown,
            true,
            duration.toLong()
        )
        callback.onPlayerInfo(playerInfo)
    }

    override fun releaseResources() {
        cancelJob()
    }

}
