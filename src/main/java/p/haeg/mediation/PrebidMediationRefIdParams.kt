/*
 * Cache keys for three lookups, each defaulting to the uncacheable key.
 */
package p.haeg.mediation

data class PrebidMediationRefIdParams(
    val webView: AdKey = AdKey.UNCACHEABLE,
    val androidDialog: AdKey = AdKey.UNCACHEABLE,
    val exoPlayer: AdKey = AdKey.UNCACHEABLE,
)
