/*
 * Supplies the rewarded ad object for the mediation layer based on sdkOrigin. MAX searches the
 * loaded ad for a RewardedAd through AdObjectReader.findCached using the GAM rewarded adapter
 * config's md, MESON uses findFirst, and other origins get the loaded ad unchanged. Both searches
 * return null when the RewardedAd class is absent.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.bds.rewarded.RewardedAd

internal class RewardedAdProvider(
    private val adNetworkParams: AdNetworkParams
) : AdHandlerBase() {

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createHandler(): Nothing? {
        return null
    }

    override fun createAdapter(): GamRewardedAdapter {
        return GamRewardedAdapter(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.MAX -> loadGamRewarded()
            AdSdk.MESON -> loadRewardedAd()
            else -> adNetworkParams.loadedAd
        }
    }

    fun loadGamRewarded(): Any? {
        return if (AppUtils.classExists("com.google.android.gms.bds.rewarded.RewardedAd")) {
            // The cached lookup is keyed by GAM_REWARDED_OBJECT. Its md comes from the adapter
            // registered for GAM and REWARDED, and that adapter is cast to AdMobGamRewardedConfig,
            // which throws for any other type.
            return AdObjectReader.findCached(
                AdKey.GAM_REWARDED_OBJECT,
                RewardedAd::class.java,
                adNetworkParams.loadedAd,
                (AdapterManager.getInstance().getAdapter(
                    AdSdk.GAM,
                    AdFormat.REWARDED
                ) as AdMobGamRewardedConfig).objConfig?.md,
            )
        } else {
            null
        }
    }

    fun loadRewardedAd(): Any? {
        return if (AppUtils.classExists("com.google.android.gms.bds.rewarded.RewardedAd")) {
            // Unlike loadGamRewarded, this search passes no cache key or md.
            AdObjectReader.findFirst(
                RewardedAd::class.java,
                adNetworkParams.loadedAd,
                3,
            )
        } else {
            null
        }
    }
}
