/*
 * Supplies the rewarded ad object for a checked ad. createAdObject chooses by the mediator's
 * sdkOrigin. For AdSdk.MAX, AdSdk.ADMOST and AdSdk.MESON it searches the loaded ad for a
 * RewardedAd instance. For any other origin it uses the loaded ad directly. createAdapter builds a
 * RewardedAdHandler, and createHandler returns no handler.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.bds.rewarded.RewardedAd

class AdMobRewardedProvider(private val adNetworkParams: AdNetworkParams)
    : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): RewardedAdHandler = RewardedAdHandler(adNetworkParams)

    override fun createHandler(): AdHandler? = null

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.MAX, AdSdk.ADMOST -> rewardedAdManagerObject()
            AdSdk.MESON -> rewardedAdObject()
            else -> adNetworkParams.loadedAd
        }
    }

    private fun rewardedAdObject(): Any? {
        // The class check comes first, so when RewardedAd is not on the classpath the search is
        // skipped and null is returned.
        if (AppUtils.classExists("com.google.android.gms.bds.rewarded.RewardedAd")) {
            return DeepSearch.findFirst(RewardedAd::class.java, adNetworkParams.loadedAd, 3)
        }
        return null
    }

    private fun rewardedAdManagerObject(): Any? {

        if (AppUtils.classExists("com.google.android.gms.bds.rewarded.RewardedAd")) {
            // The cast expects the registry's AdSdk.ADMOB rewarded entry to be an
            // AdMobGamRewardedConfig. Any other type throws ClassCastException.
            val config = AdapterManager.instance.getAdapter(
                AdSdk.ADMOB,
                AdFormat.REWARDED
            ) as AdMobGamRewardedConfig
            // Unlike the MESON path, this search is cached under ADMOB_REWARDED_OBJECT and takes
            // its md setting from the config's objConfig.
            return DeepSearch.findCached(
                AdObjectType.ADMOB_REWARDED_OBJECT,
                RewardedAd::class.java,
                adNetworkParams.loadedAd,
                config.objConfig?.md
            )
        }
        return null
    }
}
