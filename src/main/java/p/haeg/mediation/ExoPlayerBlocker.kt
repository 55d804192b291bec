/*
 * Stops ExoPlayer instances that arrive as player data from the event bus. PlayerDataCoordinator
 * feeds block, which locates the ExoPlayer inside the data, stops it and clears its media. block
 * then attaches a listener that stops the player again whenever it reaches the ready state.
 * releaseResources disposes the coordinator.
 */
package p.haeg.mediation

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

internal class ExoPlayerBlocker(eventBus: EventBus, playerParams: PlayerParams) : PlayerTracker(playerParams) {

    val playerObserver: PlayerDataCoordinator = PlayerDataCoordinator(eventBus, playerParams, this::block)

    fun resetPlayer(player: ExoPlayer) {
        // Stopping alone would keep the playlist; clearing the media items leaves nothing to
        // resume.
        player.stop()
        player.clearMediaItems()
    }

    fun block(playerData: Any?) {
        val adapter = this
        if (playerData == null) return
        if (!classExists("com.google.android.exoplayer2.ExoPlayer")) return

        // The player is located asynchronously, and a null result leaves nothing to stop.
        extractAsync(ExoPlayer::class.java, playerData) {
            it?.let { player ->
                adapter.stopPlayer(player)

                // Without the Player class the listener interface is unavailable, so only the
                // first stop happens.
                if (!classExists("com.google.android.exoplayer2.Player")) return@let

                try {
                    player.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            super.onPlaybackStateChanged(playbackState)
                            // stop again once the player becomes ready
                            if (playbackState != Player.STATE_READY) return

                            adapter.stopPlayer(player)
                        }
                    })
                } catch (e: Exception) {
                    SdkLogger.logException(e)
                }
            }
        }
    }

    override fun releaseResources() {
        playerObserver.dispose()
    }

    private fun stopPlayer(player: ExoPlayer) {
        resetPlayer(player)
    }

}
