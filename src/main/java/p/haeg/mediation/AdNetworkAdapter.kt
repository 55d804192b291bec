/*
 * Base class for ad network adapters that relays ad lifecycle callbacks as events on the bus taken
 * from adNetworkParams. Load and display events first check whether the mediator's ad object is
 * visible. If it is, ON_USER_CONSUMED is also published on the SdkManager bus. releaseResources
 * releases the params, clears the disposables and releases every feature flow in one call.
 */
package p.haeg.mediation

abstract class AdNetworkAdapter(
    val adNetworkParams: AdNetworkParams,
    val features: AdFeaturesManager,
) : AdEventListener {



    val disposables = Disposables()

    protected var eventListener: EventBus = adNetworkParams.eventBus
        private set

    override val networkParams: AdNetworkParams
        get() = adNetworkParams

    override fun onAdDisplayed(eventAdObject: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_DISPLAYED, eventAdObject)
    }

    /**
     * Returns true at the first name that AppUtils.classExists accepts, so for ["a.B", "c.D"] the
     * check stops at "a.B" when it exists. A null or empty list gives false.
     */
    protected fun containsAdActivity(activityClassNames: List<String>?): Boolean {
        if (activityClassNames.isNullOrEmpty()) {
            return false
        }
        activityClassNames.forEach {
            if (AppUtils.classExists(it)) {
                return true
            }
        }
        return false
    }

    protected fun notifyUserConsumed(eventAdObject: Any?) {
        // Only visible ads count, and the consumed event goes to the SDK-wide bus rather than to
        // this adapter's eventListener.
        if (AdLifecycleRegistry.isAdVisible(eventAdObject)) {
            SdkManager.eventBus.publish(AdEvent.ON_USER_CONSUMED, eventAdObject)
        }
    }

    override fun startFeatures() {
        this.features.runFirstRenderer()
    }

    protected open fun onStart(){}

    open fun onStop2(){}

    override fun onAdClicked() {
        eventListener.publish(AdEvent.ON_AD_CLICKED, true)
    }

    override fun onAdClosed() {
        eventListener.publish(AdEvent.ON_AD_CLOSED, null)
    }

    override fun onAdLoaded(eventAdObject: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_LOADED, eventAdObject)
    }

    override fun releaseResources() {
        adNetworkParams.release()
        disposables.clear()
        features.releaseAllFlows()
    }
}
