/*
 * Load result for Yandex banners, whose adapter comes from YandexBannerAdapterFactory and which
 * has no handler. When the ad was mediated through ADMOB, GAM or MAX, the ad object is a
 * BannerAdView found by searching inside the loaded ad. For any other mediator it is the loaded ad
 * itself.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.zandex.mobile.ads.banner.BannerAdView

class BannerNetworkAdapter(private val adNetworkParams: AdNetworkParams) : AdLoadResult() {

    override fun createAdapter(): AdEventListener? {
        return YandexBannerAdapterFactory().createAdapter(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        val sdkOrigin = adNetworkParams.mediatorExtraData.sdkOrigin
        return if (sdkOrigin == AdSdk.ADMOB || sdkOrigin == AdSdk.GAM || sdkOrigin == AdSdk.MAX) {
            loadYandexBanner()
        } else {
            adNetworkParams.loadedAd
        }
    }

    override fun createHandler(): Nothing? = null

    private fun loadYandexBanner(): Any? {
        // The class check runs before BannerAdView::class.java is touched, so a missing Yandex SDK
        // gives null instead of a class-loading error.
        if (!AppUtils.classExists("com.zandex.mobile.ads.banner.BannerAdView")) return null
        // The registered Yandex banner adapter supplies the config data that guides the search.
        val adAdapter = AdapterManager.instance.getAdapter(AdSdk.YANDEX, AdFormat.BANNER) as BannerJsonAd
        val bannerStructureData: BannerAdView? =
            DeepSearch.findCached(
                AdKey.YANDEX_BANNER_STRUCTURE_DATA,
                BannerAdView::class.java,
                adNetworkParams.loadedAd, adAdapter.configDetails.md
            )
        // If the search finds no BannerAdView, the raw loaded ad is returned.
        return bannerStructureData ?: adNetworkParams.loadedAd
    }

    override fun getAdNetworkParams() = adNetworkParams
}
