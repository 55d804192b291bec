package p.haeg.mediation

/**
 * Defaults report the ad as loaded, of UNKNOWN type, and available for no payload.
 */
abstract class AbstractAdSpec : AdWrapper {

    override fun isLoaded(): Boolean {
        return true
    }

    override fun getAdType(): AdType {
        return AdType.UNKNOWN
    }

    override fun isAvailableFor(params: AdPayload): Boolean {
        return false
    }

    /**
     * A wrapper without a template of its own has none.
     */
    override fun getTemplate(): String? {
        return null
    }
}
