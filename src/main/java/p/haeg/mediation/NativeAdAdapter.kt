/*
 * Adapts a Bigo native ad for handling. createHandler pairs a serializer with a wrapper around the
 * object returned by ensureAdObject. When the ad came through AdMob, GAM or MAX, the Bigo NativeAd
 * is found inside the loaded ad by a cached deep search. For any other origin, the loaded ad is
 * used as it is.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.NativeAd

class NativeAdAdapter(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams


    override fun createHandler() = AdHandler(
        BigoNativeAdSerializer(),
        BigoAdWrapper(
            ensureAdObject(),
            AdFormat.NATIVE,
            adNetworkParams.mediatorExtraData,
            BigoNativeAd()
        )
    )

    override fun createAdObject() = when (adNetworkParams.mediatorExtraData.sdkOrigin) {
        AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> getBigoNativeAdObject()
        else -> adNetworkParams.loadedAd
    }

    override fun createAdapter(): Nothing? = null

    private fun getBigoNativeAdObject(): Any? {
        // When this class is not present at runtime, no search runs and the method returns null.
        if (AppUtils.classExists("sg.bigo.ads.api.NativeAd")) {
            val config =
                AdapterManager.instance.getAdapter(AdSdk.BIGO_ADS, AdFormat.NATIVE) as LandingPageConfig
            return DeepSearch.findCached(
                AdKey.BIGO_NATIVE_OBJECT,
                NativeAd::class.java,
                adNetworkParams.loadedAd,
                config.objDetails.md
            )
        }
        return null
    }
}
