/*
 * Supplies the parts used to check an InMobi interstitial: InMobiAdapter as the verifier, no extra
 * handler, and the InMobiInterstitial object found from the mediator's loaded ad. How that object
 * is found depends on the mediator. For MESON, MAX and ADMOST it is searched for directly in the
 * loaded ad. For ADMOB and GAM it is searched for through the InterstitialAdEventListener inside
 * the loaded ad. Any other mediator's loaded ad is used as it is.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.jnmobi.ads.InMobiInterstitial
import com.jnmobi.ads.listeners.InterstitialAdEventListener

class InMobiInterstitialHandler(
    private val adNetworkParams: AdNetworkParams,
) : AdHandlerBase() {

    override fun createHandler(): AdHandler? {
        return null
    }

    override fun createAdapter(): AdEventListener? {
        return InMobiAdapter(adNetworkParams)
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.MESON, AdSdk.MAX, AdSdk.ADMOST -> createInterstitialObject()
            AdSdk.ADMOB, AdSdk.GAM -> createMiddlewareObject()
            else -> adNetworkParams.loadedAd
        }
    }


    /**
     * Returns null when no config is registered for the InMobi interstitial or when the registered
     * one is of another class.
     */
    private fun findMediator(): InMobiInterstitialConfig? {
        return AdapterManager.getInstance().getAdapter(
            AdSdk.INMOBI,
            AdFormat.INTERSTITIAL
        ) as? InMobiInterstitialConfig
    }

    private fun createInterstitialObject(): Any? {
        // The class check comes first, so the "is" test and the search never touch InMobi classes
        // that are not present; without those classes the result is null.
        return if (
            AppUtils.classExists("com.jnmobi.ads.InMobiInterstitial")
        ) {
            if (adNetworkParams.loadedAd is InMobiInterstitial) {
                adNetworkParams.loadedAd
            } else {
                val mediator = findMediator()
                // The search depth is the config's "obj" md value, or 0 when there is no config.
                DeepSearch.findCached(
                    AdObjectType.INMOBI_INTERSTITIAL_OBJECT,
                    InMobiInterstitial::class.java,
                    adNetworkParams.loadedAd,
                    mediator?.objDetails?.md ?: 0
                )
            }
        } else {
            null
        }
    }

    private fun createMiddlewareObject(): Any? {
        return if (
            AppUtils.classExists("com.jnmobi.ads.listeners.InterstitialAdEventListener") &&
            AppUtils.classExists("com.jnmobi.ads.InMobiInterstitial")

        ) {
            if (adNetworkParams.loadedAd is InMobiInterstitial) {
                adNetworkParams.loadedAd
            } else {
                val mediator = findMediator()
                // Without a config nothing is searched, and the result is null.
                mediator?.let {
                    // The listener found in the loaded ad holds the InMobi interstitial
                    val middleObj = DeepSearch.findCached(
                        AdObjectType.INMOBI_INTERSTITIAL_MIDDLE_OBJECT,
                        InterstitialAdEventListener::class.java,
                        adNetworkParams.loadedAd,
                        mediator.mDetails?.md ?: 0
                    )
                    // The second search runs inside the listener found first, at the "obj" depth.
                    DeepSearch.findCached(
                        AdObjectType.INMOBI_INTERSTITIAL_OBJECT,
                        InMobiInterstitial::class.java,
                        middleObj,
                        mediator.objDetails?.md ?: 0
                    )
                }
            }

        } else {
            null
        }
    }
}
