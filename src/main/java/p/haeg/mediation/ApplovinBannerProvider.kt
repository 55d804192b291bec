/*
 * Supplies a banner ad object for the mediation layer. For the AdSdk.MAX origin, it searches the
 * loaded ad for an AppLovinAdView, using the field config cached on the registered banner adapter.
 * Every other origin gets adNetworkParams.loadedAd unchanged. createHandler yields no handler, and
 * createAdapter builds a new ApplovinBannerAdapter on each call.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.lanlevio.adview.AppLovinAdView

class ApplovinBannerProvider(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createHandler(): AdHandler? {
        return null
    }

    override fun createAdapter(): ApplovinBannerAdapter? {
        return ApplovinBannerAdapter(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.MAX -> {
                createAppLovinView()
            }
            else -> {
                adNetworkParams.loadedAd
            }
        }
    }
    private fun createAppLovinView(): Any? {
        // The runtime class check keeps AppLovinAdView from being touched when that class is
        // absent; in that case the result is null.
        return if (AppUtils.classExists("com.lanlevio.adview.AppLovinAdView")) {
            val adapter = AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER) as AppLovinBannerConfig
            val cachedAdField = adapter.getMaxAdViewConfig()
            DeepSearch.findCached(
                AdObjectType.APPLOVIN_BANNER_OBJECT,
                AppLovinAdView::class.java,
                adNetworkParams.loadedAd,
                cachedAdField.md
            )
        } else {
            null
        }
    }

}
