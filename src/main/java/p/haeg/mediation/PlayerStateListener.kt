/*
 * Waits on an ExoPlayer that was not playing yet and hands it back to its tracker, which mutes it
 * and reports, whenever playback enters the ready state. Each entry into READY triggers tracking
 * again, and all other states are ignored.
 */
package p.haeg.mediation

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

internal class PlayerStateListener(
    private val owner: ExoPlayerPlaybackTracker,
    private val player: ExoPlayer,
    private val callback: PlayerInfoListener
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: @Player.State Int) {
        super.onPlaybackStateChanged(playbackState)
        if (playbackState == Player.STATE_READY) {
            owner.trackPlayer(player, callback)
        }
    }
}
