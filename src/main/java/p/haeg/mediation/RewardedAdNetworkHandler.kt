/*
 * Resolves the ad object to inspect for a rewarded placement. When the mediation SDK is MAX, AdMob
 * or GAM, the myTarget ad is found by a cached reflective search inside the loaded ad. Any other
 * SDK uses the loaded ad itself. No handler is provided.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.nz.target.common.BaseAd

class RewardedAdNetworkHandler(private val adNetworkParams: AdNetworkParams) : AdLoadResult() {

    override fun createAdObject(): Any? {
        adNetworkParams.mediatorExtraData.sdkOrigin.let {
            // All three mediators share one path; for example, sdkOrigin GAM reaches
            // createMyTargetRewardedAd, while an unlisted SDK returns loadedAd unchanged.
            return when (it) {
                AdSdk.MAX -> createMyTargetRewardedAd()
                AdSdk.ADMOB, AdSdk.GAM -> createMyTargetRewardedAd()
                else -> adNetworkParams.loadedAd
            }
        }
    }

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): MyTargetRewardedAdapter =
        MyTargetRewardedAdapter(adNetworkParams)

    override fun createHandler(): AdHandler? {
        return null
    }

    private fun createMyTargetRewardedAd(): Any? {
        // Returns null when the myTarget SDK class is absent at runtime, so BaseAd is never
        // referenced without it.
        return if (AppUtils.classExists("com.nz.target.common.BaseAd")) {
            AdapterManager
                .getInstance()
                .getAdapter(AdSdk.MYTARGET, AdFormat.REWARDED)
                .let {
                    // The registered adapter for myTarget rewarded must be a
                    // MyTargetRewardedConfig; the cast throws otherwise, and its md drives the
                    // search.
                    it as MyTargetRewardedConfig
                    AdObjectReader.findCached(
                        AdKey.MYTARGET_REWARDED_OBJECT,
                        BaseAd::class.java,
                        adNetworkParams.loadedAd,
                        it.getObjectDetails().md
                    )
                }
        } else {
            null
        }
    }
}
