package p.haeg.mediation

/**
 * Bundles eight AdKey values, one for each named lookup target.
 */
data class FyberReflectionIds(
    val inneractiveAdSpotManager: AdKey,
    val cid: AdKey,
    val inneractiveFullscreenUnitController: AdKey,
    val fullscreenUnitControllerString: AdKey,
    val inneractiveAdSpotString: AdKey,
    val vastTag: AdKey,
    val vastEscapedTag: AdKey,
    val htmlViewTag: AdKey,
)
