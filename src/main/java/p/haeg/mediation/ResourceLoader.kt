/*
 * Pairs load, which takes an ad object and a PlayerInfoListener, with releaseResources.
 */
package p.haeg.mediation

interface ResourceLoader {
    fun load(adObject: Any?, playerInfoListener: PlayerInfoListener)
    fun releaseResources()
}
