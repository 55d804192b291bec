package p.haeg.mediation

import java.lang.ref.WeakReference

/**
 * Lazily builds the adapter and handler, and resolves the ad object before either one.
 */
abstract class AdHandlerBase {
    // Created on first read, after the ad object has been resolved
    open var adapter: AdEventListener? = null
        get() {
            if (field == null) {
                ensureAdObject()
                field = createAdapter()
            }
            return field
        }

    // Created on first read, after the ad object has been resolved
    open var handler: AdHandler? = null
        get() {
            if (field == null) {
                ensureAdObject()
                field = createHandler()
            }
            return field
        }

    // Stores a created ad object in the params, then keeps a weak reference to the loaded ad
    val weakRef: WeakReference<Any?> by lazy {
        val ad = createAdObject()
        if (ad != null) {
            getAdNetworkParams().setLoadedAd(ad)
        }
        WeakReference(getAdNetworkParams().loadedAd)
    }

    protected abstract fun createHandler(): AdHandler?

    abstract fun createAdObject(): Any?

    abstract fun createAdapter(): AdEventListener?

    protected abstract fun getAdNetworkParams(): AdNetworkParams

    fun ensureAdObject(): Any {
        // Returns a fresh placeholder object once the ad has been collected or released.
        return weakRef.get() ?: Any()
    }

    fun release() {
        // The lazy value does not re-run, so after this the reference stays cleared.
        weakRef.clear()
        adapter?.releaseResources()
        adapter = null
        handler = null
    }

}

/** What the network registry returns for one loaded ad: the same handler base under its callers' other name. */
typealias AdLoadResult = AdHandlerBase
