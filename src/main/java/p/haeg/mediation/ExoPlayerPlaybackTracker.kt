/*
 * Mutes an ExoPlayer taken from a player object and reports its earlier mute state and its
 * duration to a callback. Loading extracts the player asynchronously. A player that is already
 * playing is handled at once. A player that is not yet playing gets a state listener, which hands
 * it back here once it is ready. releaseResources cancels the extraction job and detaches that
 * listener.
 */
package p.haeg.mediation

import com.google.android.exoplayer2.ExoPlayer

internal class ExoPlayerPlaybackTracker(playerParams: PlayerParams) : PlayerTracker(playerParams),
    ResourceLoader {
    private var removePlayerListener: (() -> Unit)? = null

    override fun load(player: Any?, callback: PlayerInfoListener) {
        // When muting is not allowed, nothing is extracted or tracked.
        if (!AdMuter.isMutingAllowed) {
            return
        }
        if (player == null) return

        // These class checks keep ExoPlayer types from being touched when the library is absent.
        if (!AppUtils.classExists(CLASS_EXO_PLAYER)) return
        extractAsync(ExoPlayer::class.java, player) { exoPlayer ->
            exoPlayer?.let {
                if (it.isPlaying) {
                    trackPlayer(it, callback)
                } else {
                    if (!AppUtils.classExists(CLASS_PLAYER)) return@extractAsync
                    try {
                        val stateListener = PlayerStateListener(this, it, callback)
                        it.addListener(stateListener)
                        // Only the most recent listener is remembered for removal.
                        removePlayerListener = { it.removeListener(stateListener) }
                    } catch (e: Exception) {
                        SdkLogger.logException(e)
                    }
                }
            }
        }


    }

    /**
     * Example: a volume of 0.7 is set to 0 and UnMuted is reported, while a volume of 0 is left
     * alone and Muted is reported.
     */
    private fun detectPlaybackState(player: ExoPlayer) = if (player.volume != 0.0f) {
        player.volume = 0.0f
        MuteState.UnMuted
    } else {
        MuteState.Muted
    }

    internal fun trackPlayer(player: ExoPlayer, callback: PlayerInfoListener) {
        val playbackState = detectPlaybackState(player)
        val duration = player.duration
        notifyCallback(callback, playbackState, duration)
    }

    private fun notifyCallback(
        callback: PlayerInfoListener,
        playbackState: MuteState,
        duration: Long
    ) {
        // wasAbleToMute is reported as true in every case.
        callback.onPlayerInfo(PlayerInfo(playbackState, true, duration))
    }

    override fun releaseResources() {
        cancelJob()
        removePlayerListener?.invoke()
        removePlayerListener = null
    }

    companion object {
        private const val CLASS_EXO_PLAYER = "com.google.android.exoplayer2.ExoPlayer"

        private const val CLASS_PLAYER = "com.google.android.exoplayer2.Player"
    }
}
