/*
 * Declares a factory that turns ad network parameters into an AdEventListener.
 */
package p.haeg.mediation

internal interface AdEventListenerFactory {

    fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener
}
