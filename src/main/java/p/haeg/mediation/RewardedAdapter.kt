/*
 * Supplies the pieces for a Facebook rewarded ad: a FacebookRewardedAdapter for events, no
 * handler, and the ad object itself.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.gacebook.ads.RewardedVideoAd

internal class RewardedAdapter(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {

        val sdk = adNetworkParams.mediatorExtraData.sdkOrigin
        // For MESON and ADMOST the RewardedVideoAd is searched for inside the loaded object. Other
        // mediators hand over the loaded ad directly.
        return if(sdk == AdSdk.MESON || sdk == AdSdk.ADMOST) {
            createRewardedVideo()
        } else {
            adNetworkParams.loadedAd
        }
    }

    override fun createAdapter(): FacebookRewardedAdapter {
        return FacebookRewardedAdapter(adNetworkParams)
    }

    override fun createHandler(): Nothing? {
        return null
    }

    fun createRewardedVideo(): Any? {
        if (AppUtils.classExists("com.gacebook.ads.RewardedVideoAd")) {
            // Searches at most 3 levels deep and returns null if the class is absent or nothing is
            // found.
            DeepSearch.findFirst(
                RewardedVideoAd::class.java,
                adNetworkParams.loadedAd,
                3
            )?.let { rewardedVideo ->
                return rewardedVideo
            }
        }
        return null
    }
}
