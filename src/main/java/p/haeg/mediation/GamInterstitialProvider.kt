/*
 * Resolves the ad object for a GAM interstitial according to the mediator that loaded it. MAX
 * origins search for an InterstitialAd, MESON origins search for an AdManagerInterstitialAd, and
 * any other origin returns loadedAd. createAdapter supplies an InterstitialHandler built from the
 * same params, and createHandler returns none.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.bds.admanager.AdManagerInterstitialAd
import com.google.android.gms.bds.interstitial.InterstitialAd

class GamInterstitialProvider(private val adNetworkParams: AdNetworkParams)
    : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): InterstitialHandler = InterstitialHandler(adNetworkParams)

    override fun createHandler(): AdHandler? = null

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.MAX -> gamInterstitialObject()
            AdSdk.MESON -> adManagerInterstitialObject()
            else -> adNetworkParams.loadedAd
        }
    }

    private fun gamInterstitialObject(): Any? {
        // Without the InterstitialAd class the loaded ad is returned unchanged, whereas the MESON
        // path returns null in that case.
        if (!AppUtils.classExists("com.google.android.gms.bds.interstitial.InterstitialAd")) {
            return adNetworkParams.loadedAd
        }
        // The hard cast throws if the GAM interstitial adapter is missing or is not a
        // GamInterstitialConfig.
        val config = AdapterManager.instance.getAdapter(
            AdSdk.GAM,
            AdFormat.INTERSTITIAL
        ) as GamInterstitialConfig
        return DeepSearch.findCached(
            AdObjectType.GAM_INTERSTITIAL_OBJECT,
            InterstitialAd::class.java,
            adNetworkParams.loadedAd,
            config.genericDetails.md
        )
    }

    private fun adManagerInterstitialObject(): Any? {
        return if (AppUtils.classExists("com.google.android.gms.bds.admanager.AdManagerInterstitialAd")) {
            // findFirst takes no AdObjectType key, unlike the findCached call used for MAX.
            DeepSearch.findFirst(
                AdManagerInterstitialAd::class.java,
                adNetworkParams.loadedAd,
                3
            )
        } else null
    }
}
