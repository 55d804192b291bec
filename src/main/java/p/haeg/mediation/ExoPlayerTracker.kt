/*
 * Finds the SimpleExoPlayer inside an ad object, reports whether it was muted, and silences it if
 * it was audible. load looks up the player asynchronously through extractAsync. If the player
 * class or the player itself is missing, it hands off to AudioTrackMuter with UNCACHEABLE params.
 * A playing player is reported at once; otherwise a SimpleExoPlayerStateListener is attached and
 * reports when the player becomes ready. releaseResources cancels the job and detaches that
 * listener.
 */
package p.haeg.mediation

import com.nbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer

class ExoPlayerTracker(playerParams: PlayerParams) : PlayerTracker(playerParams), ResourceLoader {
    private var removePlayerListener: (() -> Unit)? = null

    /**
     * This has a side effect: a volume of 0.5 is set to 0 and reported as UnMuted, while a volume
     * of 0 is left alone and reported as Muted.
     */
    private fun getVolumeState(player: SimpleExoPlayer): MuteState {
        return if (player.volume != 0.0f) {
            player.volume = 0.0f
            MuteState.UnMuted
        } else MuteState.Muted
    }

    fun reportVolume(player: SimpleExoPlayer, callback: PlayerInfoListener) {
        val playbackState = getVolumeState(player)
        sendCallback(callback, playbackState, player.duration)
    }

    override fun load(any: Any?, callback: PlayerInfoListener) {

        // When muting is not allowed, the callback is never invoked.
        if (!AdMuter.isMutingAllowed) {
            return
        }

        if (!AppUtils.classExists("com.nbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer")) {
            AudioTrackMuter(getUncacheableParams()).load(any, callback)
            return
        }

        any?.let {
            extractAsync(SimpleExoPlayer::class.java, any) { player ->
                if (player == null) {
                    AudioTrackMuter(getUncacheableParams()).load(any, callback)
                } else {
                    if (player.isPlaying) {
                        reportVolume(player, callback)
                    } else {
                        if (!AppUtils.classExists("com.nbridge.msdk.playercommon.exoplayer2.Player")) {
                            return@extractAsync
                        }
                        try {
                            val stateListener = SimpleExoPlayerStateListener(this, player, callback)
                            player.addListener(stateListener)
                            // Only the most recently attached listener is kept for removal in
                            // releaseResources.
                            removePlayerListener = { player.removeListener(stateListener) }
                        } catch (e: Exception) {
                            SdkLogger.logException(e)
                        }
                    }
                }

            }
        }

    }

     fun sendCallback(
        callback: PlayerInfoListener,
        playbackState: MuteState,
        duration: Long
    ) {
        callback.onPlayerInfo(PlayerInfo(playbackState, true, duration))
    }

    private fun getUncacheableParams(): PlayerParams =
        playerParams.copy(reflectionId = AdObjectType.UNCACHEABLE)

    override fun releaseResources() {

        cancelJob()
        removePlayerListener?.invoke()
        removePlayerListener = null
    }
}
