/*
 * Player result passed to listeners; by default the duration is -1 and there is no video URL.
 */
package p.haeg.mediation

data class PlayerInfo(
    val initialPlaybackState: MuteState,
    val wasAbleToMute: Boolean,
    val duration: Long = -1L,
    val videoUrl: String? = null
)
