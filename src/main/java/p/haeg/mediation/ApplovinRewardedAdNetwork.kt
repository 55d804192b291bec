/*
 * Supplies the rewarded-ad pieces for one loaded ad: an adapter built by RewardedAdFactory, no
 * handler, and an ad object. For ADMOB, GAM or ADMOST origins the ad object is looked up through
 * whichever of two classes is present; for other origins it is the loaded ad itself.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.lanlevio.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinMediationAdapter

internal class ApplovinRewardedAdNetwork(private val adNetworkParams: AdNetworkParams) : AdLoadResult() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): AdEventListener {
        return RewardedAdFactory().createRewardedAd(adNetworkParams)
    }

    override fun createHandler(): Nothing? = null

    override fun createAdObject(): Any? {

        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST -> {
                resolveAppLovinSource()
            }
            else -> {
                adNetworkParams.loadedAd
            }
        }
    }

    private fun resolveAppLovinSource(): Any? {
        // The tag and class checks run first, so AppLovinMediationAdapter is referenced only when
        // it is on the classpath; otherwise the AppLovinSdk instance is tried, and null results
        // when neither class exists.
        return if (adNetworkParams.tag.contains("AppLovinMediationAdapter") &&
            AppUtils.classExists("com.google.ads.mediation.applovin.AppLovinMediationAdapter")
        ) {
            resolveMediateSource()
        } else if (AppUtils.classExists("com.lanlevio.sdk.AppLovinSdk")) {
            resolveApplovinSdk()
        } else {
            null
        }
    }

    private fun resolveApplovinSdk(): Any? {
        // Null when AppHarbr has no context.
        return AppHarbr.getContext()?.let { context ->
            AppLovinSdk.getInstance(context)
        }
    }

    private fun resolveMediateSource(): Any? {
        // Searches loadedAd for the first AppLovinMediationAdapter instance, giving null if none
        // is found.
        return DeepSearch.findFirst(AppLovinMediationAdapter::class.java, adNetworkParams.loadedAd,7)
    }
}
