/*
 * Resolves the Bigo rewarded ad object for the base handler and builds its event adapter; it never
 * creates a handler. When the ad came through AdMob, GAM, MAX or AdMost, the RewardVideoAd is
 * found inside the mediator's loaded ad by a cached deep search. For any other origin, the loaded
 * ad is used as it is. The adapter is built from the same network params.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.RewardVideoAd

internal class BigoRewardedHandler(private val adNetworkParams: AdNetworkParams) :
    AdHandlerBase() {

    override fun createHandler(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        return when (getAdNetworkParams().mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST -> {
                createBigoRewardedAd()
            }

            else -> {
                getAdNetworkParams().loadedAd
            }
        }
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdapter(): BigoRewardedVastAdNetwork {
        return BigoRewardedVastAdNetwork(getAdNetworkParams())
    }

    private fun createBigoRewardedAd(): Any? {
        // Without the Bigo class the search cannot run, so null is returned and the base handler
        // falls back to the params' loaded ad.
        if (!AppUtils.classExists("sg.bigo.ads.api.RewardVideoAd")) {
            SdkLogger.logSevere("Bigo class [sg.bigo.ads.api.RewardVideoAd] does not exists, please check!")
            return null
        }
        // This is a hard cast, so the registered rewarded adapter must be a RewardedJsonConfig.
        val details = (AdapterManager.getInstance()
            .getAdapter(AdSdk.BIGO_ADS, AdFormat.REWARDED) as RewardedJsonConfig).objDetails

        // The search result is cached under the Bigo rewarded key and is driven by the md of the
        // registered rewarded config.
        return DeepSearch.findCached(
            AdKey.BIGO_REWARDED_OBJECT,
            RewardVideoAd::class.java,
            getAdNetworkParams().loadedAd,
            details.md
        )
    }

}
