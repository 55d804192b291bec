package p.haeg.mediation

/**
 * Bundles eight AdObjectType values, one for each named lookup target.
 */
data class FyberReflectionIds(
    val inneractiveAdSpotManager: AdObjectType,
    val cid: AdObjectType,
    val inneractiveFullscreenUnitController: AdObjectType,
    val fullscreenUnitControllerString: AdObjectType,
    val inneractiveAdSpotString: AdObjectType,
    val vastTag: AdObjectType,
    val vastEscapedTag: AdObjectType,
    val htmlViewTag: AdObjectType,
)
