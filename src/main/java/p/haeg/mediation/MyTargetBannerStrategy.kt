/*
 * Chooses the ad object for myTarget banner verification. For ads mediated through MAX, ADMOB or
 * GAM, it looks up the MyTargetView inside the loaded ad, using the search metadata from the
 * myTarget banner adapter config. Any other origin uses the loaded ad itself. No handler is
 * supplied.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.nz.target.ads.MyTargetView

internal class MyTargetBannerStrategy(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            // For these origins, a missing myTarget SDK makes the ad object null rather than the
            // loaded ad.
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> createMyTargetView()
            else -> adNetworkParams.loadedAd
        }
    }

    override fun createAdapter(): MyTargetBannerAdapter = MyTargetBannerAdapter(adNetworkParams)

    override fun createHandler() = null

    /**
     * Gives null when the myTarget SDK class is absent. The adapter entry must be a
     * BannerJsonConfig, because the hard cast throws otherwise.
     */
    fun createMyTargetView(): Any? {
        return if (AppUtils.classExists("com.nz.target.ads.MyTargetView")) {
            (AdapterManager.getInstance().getAdapter(AdSdk.MYTARGET, AdFormat.BANNER) as BannerJsonConfig).objDetails.let {
                DeepSearch.findCached(AdObjectType.MYTARGET_BANNER_OBJECT, MyTargetView::class.java, adNetworkParams.loadedAd, it.md)
            }
        } else null
    }
}
