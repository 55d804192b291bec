/*
 * Each time the player's state becomes STATE_READY, asks the tracker to report the player's volume
 * through the callback, and to mute it if audible.
 */
package p.haeg.mediation

import com.nbridge.msdk.playercommon.exoplayer2.Player
import com.nbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer

class SimpleExoPlayerStateListener(
    private val tracker: ExoPlayerTracker,
    private val player: SimpleExoPlayer,
    private val callback: PlayerInfoListener
) : Player.DefaultEventListener() {

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            tracker.reportVolume(player, callback)
        }
    }
}
