package p.haeg.mediation

/**
 * Wraps an ad network adapter and exposes its ad network parameters.
 */
class AdNetworkWrapper internal constructor(adNetworkHandler: AdEventListener?) : AdLoadResult() {

    // Internal instance of the Adapter.
    override var adapter: AdEventListener? = adNetworkHandler
    /**
     * Captured once at construction. A later setAdapter does not change it, while createAdObject
     * reads from the current adapter.
     */
    private val adNetworkParams = adapter?.networkParams ?: AdNetworkParams.create()

    override fun createAdapter(): AdEventListener? {
        return adapter
    }

    override fun createHandler() = null

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return adapter?.networkParams?.loadedAd
    }

}
