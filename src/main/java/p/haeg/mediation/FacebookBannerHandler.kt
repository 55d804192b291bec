/*
 * Supplies the object a Facebook banner verifier works on. For banners mediated through AdMob or
 * GAM it uses DeepSearch to look for an AdView-typed object, starting from the loaded ad. For any
 * other mediation source it hands back the loaded ad itself.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.gacebook.ads.AdView

class FacebookBannerHandler(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {

    override fun createAdapter(): FacebookBannerVerifier = FacebookBannerVerifier(getAdNetworkParams())

    override fun createHandler(): Nothing? = null

    override fun createAdObject(): Any? {
        // The mediation source decides the path: only ADMOB and GAM trigger the AdView lookup.
        return when (getAdNetworkParams().mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB,
            AdSdk.GAM -> createFacebookBanner()
            else -> getAdNetworkParams().loadedAd
        }
    }

    private fun createFacebookBanner(): Any? {
        // This returns null before AdView::class.java is referenced below, whenever
        // AppUtils.classExists reports that class missing.
        if (!AppUtils.classExists("com.gacebook.ads.AdView")) {
            return null
        }

        // The Facebook banner adapter registered in AdapterManager supplies the config whose md
        // value is passed to the lookup.
        val config = AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.BANNER) as FviewConfigParser

        return DeepSearch.findCached(
            AdObjectType.FACEBOOK_BANNER_ADMOB_VIEW,
            AdView::class.java,
            getAdNetworkParams().loadedAd,
            config.getFviewConfig().md
        )
    }

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams
}
