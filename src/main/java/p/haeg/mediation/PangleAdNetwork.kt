/*
 * Sets up Pangle rewarded handling with PangleRewardedAdapter and no handler. For AdMob, GAM, MAX
 * and ADMOST origins, the ad object is a PAGRewardedAd found inside the loaded ad through
 * AdObjectReader; other origins use the loaded ad directly.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.cytedance.sdk.openadsdk.api.reward.PAGRewardedAd

class PangleAdNetwork(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST -> {
                loadPangleRewarded()
            }
            else -> adNetworkParams.loadedAd
        }
    }

    override fun createAdapter(): PangleRewardedAdapter {
        return PangleRewardedAdapter(adNetworkParams)
    }

    override fun createHandler(): Nothing? {
        return null
    }

    fun loadPangleRewarded(): Any? {

        // The SDK class is checked first so PAGRewardedAd is only referenced when it is present;
        // otherwise null.
        return if (AppUtils.classExists("com.cytedance.sdk.openadsdk.api.reward.PAGRewardedAd")) {
            val pangleConfig = AdapterManager.getInstance()
                .getAdapter(AdSdk.PANGLE, AdFormat.REWARDED) as RewardedUrlsConfig
            var md = 0

            // MAX uses the maxObject md and the MAX key, while AdMob, GAM and ADMOST share the
            // googleObject md and Google key; the initial md of 0 is always overwritten.
            val key = if (adNetworkParams.mediatorExtraData.sdkOrigin == AdSdk.MAX) {
                md = pangleConfig.maxObject.md.toInt()
                AdKey.PANGLE_MAX_OBJECT
            } else {
                md = pangleConfig.googleObject.md.toInt()
                AdKey.PANGLE_GOOGLE_OBJECT
            }

            return AdObjectReader.findCached(
                key,
                PAGRewardedAd::class.java,
                adNetworkParams.loadedAd,
                md
            )
        } else null
    }
}
