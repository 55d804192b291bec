package p.haeg.mediation

/**
 * Wraps an ad network adapter and exposes its ad network parameters.
 */
class AdNetworkWrapper internal constructor(adNetworkHandler: AdEventListener?) : AdLoadResult() {

    // Internal instance of the Adapter.
    private var adapter: AdEventListener? = adNetworkHandler
    /**
     * Captured once at construction. A later setAdapter does not change it, while createAdObject
     * reads from the current adapter.
     */
    private val adNetworkParams = getAdapter()?.getAdNetworkParams() ?: AdNetworkParams.create()

    override fun createAdapter(): AdEventListener? {
        return getAdapter()
    }

    override fun setAdapter(adapter: AdEventListener?) {
        this.adapter = adapter
    }

    override fun createHandler() = null

    // Provides access to the internal Adapter instance
    override fun getAdapter(): AdEventListener? {
        return adapter
    }

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams


    override fun createAdObject(): Any? {
        return getAdapter()?.getAdNetworkParams()?.loadedAd
    }

}
