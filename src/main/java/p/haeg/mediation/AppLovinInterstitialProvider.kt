/*
 * Picks the object that the base handler works with for an AppLovin interstitial. When the
 * mediator origin is AdMob or AdMost it resolves one through the tag-based lookup below; otherwise
 * it returns the loaded ad unchanged. createAdapter builds its listener from InterstitialAdFactory
 * with the same params, and createHandler supplies none.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AppHarbr
import com.lanlevio.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinMediationAdapter
import com.appharbr.sdk.engine.AdSdk

class AppLovinInterstitialProvider(private val adNetworkParams: AdNetworkParams)
    : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): AdEventListener =
        InterstitialAdFactory().createInterstitialAd(adNetworkParams)

    override fun createHandler(): AdHandler? = null

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            // AdMob and AdMost share one path, and any other origin returns loadedAd as is.
            AdSdk.ADMOB,AdSdk.ADMOST -> getApplovinInterstitialObject()
            else -> adNetworkParams.loadedAd
        }
    }

    private fun getApplovinInterstitialObject(): Any? {
        // The tag picks the path: a tag containing AppLovinMediationAdapter goes to
        // DeepSearch.findCached starting from loadedAd, and any other tag returns the AppLovinSdk
        // instance.
        if (adNetworkParams.tag.contains("AppLovinMediationAdapter")) {

            if (AppUtils.classExists("com.google.ads.mediation.applovin.AppLovinMediationAdapter"))
                return DeepSearch.findCached(
                    AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT_FROM_GOOGLE_MEDIATION,
                    AppLovinMediationAdapter::class.java,
                    adNetworkParams.loadedAd,
                    7
                )
        } else {

            // Both the class check and a non-null AppHarbr context are required, and getContext is
            // called again for getInstance.
            if (AppUtils.classExists("com.lanlevio.sdk.AppLovinSdk") && AppHarbr.getContext() != null)
                return AppLovinSdk.getInstance(AppHarbr.getContext())

        }

        // Reached whenever a guard fails, so createAdObject can yield null for AdMob and AdMost
        // origins.
        return null
    }
}
