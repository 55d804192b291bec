/*
 * Locates the Mintegral interstitial object inside a loaded ad and supplies a
 * MintegralInterstitialVerifier for reporting. The search depends on the mediation SDK that
 * produced the ad. MAX and ADMOST ads are searched for MBInterstitialVideoHandler, MESON ads for
 * MBBidInterstitialVideoHandler, and ADMOB and GAM ads for a Mintegral adapter object. Any other
 * origin uses the loaded ad as it is. Each search first checks that its target class exists and
 * returns null otherwise, so a missing Mintegral SDK yields no object rather than a class loading
 * error.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.ads.mediation.mintegral.mediation.MintegralInterstitialAd
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative
import com.nbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.nbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler

class InterstitialVideoAdapter(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.MAX, AdSdk.ADMOST -> createMintegralHandler()
            AdSdk.MESON -> createMintegralBidHandler()
          AdSdk.ADMOB, AdSdk.GAM -> createMintegralObject()
            else -> adNetworkParams.loadedAd
        }
    }

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    /**
     * Reporting goes through MintegralInterstitialVerifier; no handler is created.
     */
    override fun createAdapter(): MintegralInterstitialVerifier {
        return MintegralInterstitialVerifier(adNetworkParams)
    }

    override fun createHandler(): Nothing? {
        return null
    }

    /**
     * Prefers the MBridge custom adapter class, searched to depth 6, and tries
     * MintegralInterstitialAd at depth 9 only when that class is absent; both results share one
     * AdObjectType key.
     */
    private fun createMintegralObject(): Any? {
        return if (AppUtils.classExists("com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative")) {
            DeepSearch.findCached(
                AdObjectType.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT,
                MBridgeCustomAdapterInterstitialVideoNative::class.java,
                adNetworkParams.loadedAd,
                6
            )
        } else if (AppUtils.classExists("com.google.ads.mediation.mintegral.mediation.MintegralInterstitialAd")) {
            DeepSearch.findCached(
                AdObjectType.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT,
                MintegralInterstitialAd::class.java,
                adNetworkParams.loadedAd,
                9
            )
        } else {
            null
        }
    }

    private fun createMintegralHandler(): Any? {
        return if (AppUtils.classExists("com.nbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler")) {
            // The search depth comes from the registered Mintegral interstitial config. The cast
            // throws if that adapter is not an MintegralInterstitialConfig.
            val adapter = AdapterManager.getInstance().getAdapter(
                AdSdk.MINTEGRAL,
                AdFormat.INTERSTITIAL
            ) as MintegralInterstitialConfig
            // The depth is the config's maxAdViewConfig.md, so changing that config changes how
            // deep the handler is looked for.
            DeepSearch.findCached(
                AdObjectType.MINTEGRAL_INTERSTITIAL_VIDEO_HANDLER,
                MBInterstitialVideoHandler::class.java,
                adNetworkParams.loadedAd,
                adapter.maxAdViewConfig.md
            )
        } else {
            null
        }
    }

    /**
     * Uses findFirst with depth 3 and no AdObjectType key, unlike the two findCached searches
     * above.
     */
    private fun createMintegralBidHandler(): Any? {
        return if (AppUtils.classExists("com.nbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler")) {
            DeepSearch.findFirst(
                MBBidInterstitialVideoHandler::class.java,
                adNetworkParams.loadedAd,
                3
            )
        } else {
            null
        }
    }
}
