package p.haeg.mediation

/**
 * Defaults report an unknown type and no config, tag or creative ID. Subclasses must supply a
 * placement ID and a release step.
 */
abstract class BaseMetaDataExtractor<T> : AdHolder<T> {

    /**
     * Retrieves the type of the advertisement.
     *
     * @return The ad type, [AdType.UNKNOWN] by default.
     */
    open fun getAdType(): AdType?  {
        // Returns UNKNOWN rather than null, so comparisons with VIDEO simply fail.
        return AdType.UNKNOWN
    }

    /**
     * Retrieves the placement ID associated with this ad.
     *
     * @return The placement ID.
     */
    abstract fun getPlacementId(): String

    /**
     * Retrieves the configuration for the ad.
     *
     * @return The ad configuration.
     */
    open fun getAdConfig(): AdFormatClass? {
        return null
    }

    /**
     * Retrieves the tag ID associated with this ad.
     *
     * @return The tag ID, or `null` if not available.
     */
    open fun getTagId(): String? {
        return null
    }

    /**
     * Retrieves the creative ID associated with this ad.
     *
     * @return The creative ID, or `null` if not available.
     */
    open fun getCreativeId(): String? {
        return null
    }

    /**
     * Release the ad entry if applicable.
     */
    abstract fun release()
}
