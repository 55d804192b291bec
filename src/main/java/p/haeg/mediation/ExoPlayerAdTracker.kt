/*
 * Mutes an ad's ExoPlayer and reports its mute state and duration to a PlayerInfoListener. load
 * finds the player in the given source asynchronously. A player that is already playing is handled
 * at once; otherwise a state listener waits for STATE_READY. The remover for that listener is kept
 * so releaseResources can detach it after cancelling the tracker's job.
 */
package p.haeg.mediation

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

internal class ExoPlayerAdTracker(playerParams: PlayerParams) : PlayerTracker(playerParams),
    ResourceLoader {
    private var removePlayerListener: (() -> Unit)? = null

    override fun releaseResources() {
        cancelJob()
        removePlayerListener?.invoke()
        // Nulled so a second release does not try to remove the listener again.
        removePlayerListener = null
    }

    override fun load(source: Any?, listener: PlayerInfoListener) {
        // Both guards return before extraction starts, so nothing is reported and no listener is
        // attached.
        if (AdMuter.isMutingAllowed.not()) return
        if (AppUtils.classExists("com.google.android.exoplayer2.ExoPlayer").not()) return

        if (source != null) {
            extractAsync(ExoPlayer::class.java, source) { exoPlayer ->
                exoPlayer?.let {
                    // A playing player is muted and reported right away.
                    if (it.isPlaying) {
                        this.trackPlayer(it, listener)
                    } else {
                        if (AppUtils.classExists("com.google.android.exoplayer2.Player").not()) return@extractAsync
                        // If creating or adding the listener throws, the exception is logged
                        // rather than rethrown, and no remover is stored.
                        try {
                            val stateListener = PlayerStateListener(this, it, listener)
                            it.addListener(stateListener)
                            // The listener stays attached until releaseResources, so each later
                            // switch to STATE_READY reports again.
                            removePlayerListener = { it.removeListener(stateListener) }
                        } catch (e: Exception) {
                            SdkLogger.logException(e)
                        }
                    }
                }
            }
        }
    }

    private class PlayerStateListener(
        private val owner: ExoPlayerAdTracker,
        private val player: ExoPlayer,
        private val callback: PlayerInfoListener
    ) : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)
            if (playbackState == Player.STATE_READY) {
                owner.trackPlayer(player, callback)
            }
        }
    }


    private fun trackPlayer(player: ExoPlayer, callback: PlayerInfoListener) {
        // Example: at volume 0.5 this gives UnMuted and leaves the player at 0, so a second call
        // on the same player gives Muted.
        val muteState = getMuteState(player)
        val duration = player.duration

        sendState(callback, muteState, duration)
    }

    // Mutes an audible player and reports whether it had been audible
    private fun getMuteState(player: ExoPlayer) =
        if (player.volume != 0f) {
            player.volume = 0f
            MuteState.UnMuted
        } else {
            MuteState.Muted
        }

    private fun sendState(
        callback: PlayerInfoListener,
        playbackState: MuteState,
        duration: Long
    ) = callback.onPlayerInfo(PlayerInfo(playbackState, true, duration))
}
