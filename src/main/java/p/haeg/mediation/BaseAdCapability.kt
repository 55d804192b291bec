/*
 * Default provider: it is never available for any payload, always counts as loaded and has type
 * UNKNOWN.
 */
package p.haeg.mediation

abstract class BaseAdCapability : AdInstanceProvider {
    override fun isAvailableFor(params: AdPayload): Boolean = false

    override fun isLoaded(): Boolean = true

    override fun getAdType() = AdType.UNKNOWN
}
