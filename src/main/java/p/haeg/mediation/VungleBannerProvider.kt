/*
 * Supplies the parts for a Vungle banner: the ad object, a VungleBannerAdapter over the same
 * params, and no handler. For ads that came through MAX, AdMob or GAM, VungleAdHelper looks up the
 * banner object inside the loaded ad. For any other origin, the loaded ad is returned unchanged.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class VungleBannerProvider(
    private val adNetworkParams: AdNetworkParams
) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.MAX,
            AdSdk.ADMOB,
            AdSdk.GAM -> VungleAdHelper.createBaseAd(
                adNetworkParams.loadedAd,
                AdFormat.BANNER,
                AdObjectType.VUNGLE_BANNER_OBJECT
            )

            else -> adNetworkParams.loadedAd
        }
    }

    override fun createAdapter(): VungleBannerAdapter {
        return VungleBannerAdapter(adNetworkParams)
    }

    override fun createHandler(): Nothing? = null
}
