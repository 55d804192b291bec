/*
 * Callback contract that receives a PlayerInfo.
 */
package p.haeg.mediation

interface PlayerInfoListener {
    fun onPlayerInfo(playerInfo: PlayerInfo)
}
