/*
 * Supplies the parts the base handler needs for an InMobi native ad. These are an AdHandler that
 * pairs InMobiNativeJsonMapper with an InMobiNativeAd, no event listener, and the ad object. For
 * AdMob and GAM origins that object is resolved from loadedAd, and for any other origin loadedAd
 * is used directly.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.jnmobi.ads.InMobiNative

class InMobiNativeProvider(
    private val adNetworkParams: AdNetworkParams
) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createHandler(): AdHandler? {
        // The object from ensureAdObject is wrapped together with the mediator extra data.
        return AdHandler(
            InMobiNativeJsonMapper(),
            InMobiNativeAd(ensureAdObject(), adNetworkParams.mediatorExtraData)
        )
    }

    override fun createAdapter(): AdEventListener? {
        return null
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB, AdSdk.GAM -> getInMobiNativeObject()
            else -> adNetworkParams.loadedAd
        }
    }

    private fun getInMobiConfig(): InMobiConfig? {
        return AdapterManager.instance.getAdapter(
            AdSdk.INMOBI,
            AdFormat.NATIVE
        ) as? InMobiConfig
    }

    private fun getInMobiNativeObject(): Any? {
        if (AppUtils.classExists("com.jnmobi.ads.InMobiNative")) {
            val loadedAd = adNetworkParams.loadedAd
            // A loaded ad that already is an InMobiNative is returned without any search.
            if (loadedAd is InMobiNative) {
                return loadedAd
            } else {
                // With no InMobi native config or no nativeAdDetails, the limit passed falls back
                // to 0.
                return DeepSearch.findCached(
                    AdObjectType.INMOBI_NATIVE_AD_OBJECT,
                    InMobiNative::class.java,
                    adNetworkParams.loadedAd,
                    getInMobiConfig()?.nativeAdDetails?.md ?: 0
                )
            }
        }
        // Null when the InMobiNative class check fails.
        return null
    }

}
