/*
 * Supplies the banner ad object for the mediation layer. createAdObject checks the mediator's
 * sdkOrigin: for ADMOB it searches the loaded ad for a PAGBannerAd instance, and any other origin
 * gets the loaded ad back unchanged. createAdapter wraps the same params in a BannerAdAdapter.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.cytedance.sdk.openadsdk.api.banner.PAGBannerAd

internal class BannerAdProvider(
    private val adNetworkParams: AdNetworkParams
) : AdHandlerBase() {

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createHandler(): Nothing? {
        return null
    }

    override fun createAdapter(): BannerAdAdapter {
        return BannerAdAdapter(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB -> loadPangleBanner()
            else -> adNetworkParams.loadedAd
        }
    }

    fun loadPangleBanner(): Any? {
        // The class check comes first so the PAGBannerAd class literal below is only resolved when
        // that class can be loaded. Otherwise the method returns null.
        if (!AppUtils.classExists("com.cytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return null
        }
        return AdObjectReader.findFirst(
            PAGBannerAd::class.java,
            adNetworkParams.loadedAd,
            8
        )
    }
}
