/*
 * Hands back a handler given at construction instead of building one; handler reads and writes
 * nativeDetails, so createHandler returns whatever was last set.
 */
package p.haeg.mediation

class NativeStoredAdapter(
    private val params: AdNetworkParams,
    private var nativeDetails: AdHandler?,
) : AdHandlerBase() {

    override fun createAdObject(): Any? = params.loadedAd

    override fun createAdapter(): Nothing? = null

    override fun createHandler(): AdHandler? = handler

    override var handler: AdHandler?
        get() = nativeDetails
        set(value) { nativeDetails = value }

    override fun getAdNetworkParams(): AdNetworkParams = params
}
