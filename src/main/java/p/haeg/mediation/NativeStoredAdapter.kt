package p.haeg.mediation

class NativeStoredAdapter(
    private val params: AdNetworkParams,
    private var nativeDetails: AdHandler?,
) : AdHandlerBase() {

    override fun createAdObject(): Any? = adNetworkParams.loadedAd

    override fun createAdapter(): Nothing? = null

    /**
     * The handler comes from the constructor or setHandler; createHandler returns the current one,
     * possibly null.
     */
    override fun createHandler(): AdHandler? = getHandler()

    override fun getHandler(): AdHandler? = nativeDetails
    override fun setHandler(value: AdHandler?) { nativeDetails = value }

    override fun getAdNetworkParams(): AdNetworkParams = params
}
