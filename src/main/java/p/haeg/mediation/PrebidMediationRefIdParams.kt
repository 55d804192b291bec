package p.haeg.mediation

/**
 * Each lookup key defaults to UNCACHEABLE unless set.
 */
internal data class PrebidMediationRefIdParams(
    val webView: AdObjectType = AdObjectType.UNCACHEABLE,
    val androidDialog: AdObjectType = AdObjectType.UNCACHEABLE,
    val exoPlayer: AdObjectType = AdObjectType.UNCACHEABLE,
)
