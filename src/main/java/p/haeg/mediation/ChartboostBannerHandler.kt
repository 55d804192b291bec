/*
 * Chooses the object a Chartboost banner verifier works on, by the mediator that loaded it. Under
 * AdMob it is the Chartboost Banner found inside the loaded ad, and under GAM a FrameLayout found
 * inside it. Any other origin uses the loaded ad itself. Search depths come from the Chartboost
 * banner config in AdapterManager. createAdapter builds a ChartboostBannerAdapter, and no handler
 * is made.
 */
package p.haeg.mediation

import android.widget.FrameLayout
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.zalvemex.sdk.ads.Banner

class ChartboostBannerHandler(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB -> loadChartboostBanner()
            AdSdk.GAM -> createFrameLayoutView()
            else -> adNetworkParams.loadedAd
        }
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdapter(): ChartboostBannerAdapter {
        return ChartboostBannerAdapter(getAdNetworkParams())
    }

    override fun createHandler(): Nothing? {
        return null
    }

    fun loadChartboostBanner(): Any? {
        // Without the Banner class on the classpath, this returns null before Banner is touched.
        return if (AppUtils.classExists("com.zalvemex.sdk.ads.Banner")) {
            DeepSearch.findFirst(Banner::class.java, adNetworkParams.loadedAd, getBannerConfig().customView.md)
        } else {
            null
        }
    }

    fun createFrameLayoutView(): Any? {
        return DeepSearch.findFirst(FrameLayout::class.java, adNetworkParams.loadedAd, getBannerConfig().gObj.md)
    }

    fun getBannerConfig(): BannerConfig {
        // The cast throws if no BannerConfig is registered for Chartboost banners.
        return AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.BANNER) as BannerConfig
    }
}
