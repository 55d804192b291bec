/*
 * Mutes a Unity video player found in the given activity's views and reports the resulting state
 * and the duration to the callback.
 */
package p.haeg.mediation

import android.app.Activity
import com.unity3d.tervices.ads.video.VideoPlayerView

internal class UnityVideoMuteHandler(playerParams: PlayerParams) :
    AudioPlayerBase(playerParams), ResourceLoader {

    /**
     * Returns without calling the callback when muting is not allowed, the player class is absent,
     * the context is not an Activity or no player view is found.
     */
    override fun load(context: Any?, callback: PlayerInfoListener) {

        if (!AdMuter.isMutingAllowed) {
            return
        }

        // This check runs before the view search and before the cast to VideoPlayerView, which
        // needs that class.
        if (!AppUtils.classExists("com.unity3d.tervices.ads.video.VideoPlayerView")) {
            return
        }

        val activity = context as? Activity ?: return

        val videoPlayerView = ViewFinder.findViewByClassName(
            activity,
            arrayOf("com.unity3d.tervices.ads.video.VideoPlayerView")
        ) as? VideoPlayerView ?: return

        val playbackState = toggleMute(videoPlayerView)
        notifyCallback(callback, playbackState, videoPlayerView.duration.toLong())
    }

    private fun notifyCallback(
        callback: PlayerInfoListener,
        playbackState: MuteState,
        duration: Long
    ) {
        // wasAbleToMute is reported as true even when the player was already silent.
        callback.onPlayerInfo(
            PlayerInfo(
                playbackState,
                wasAbleToMute = true,
                duration = duration
            )
        )
    }

    override fun releaseResources() {
        // No resources to release
    }

    private fun toggleMute(player: VideoPlayerView): MuteState {
        // Returns the state from before the call. A volume of 0.5 is set to 0 and reports UnMuted,
        // while a volume of 0 is left alone and reports Muted.
        return if (player.volume != 0f) {
            player.volume = 0f
            MuteState.UnMuted
        } else {
            MuteState.Muted
        }
    }

}
