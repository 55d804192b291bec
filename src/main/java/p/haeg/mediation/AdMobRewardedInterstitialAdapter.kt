package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Checks a rewarded interstitial of AdMob or GAM (see GmaFullscreenAdapter), wrapped with that network's rewarded
 * interstitial config.
 */
class AdMobRewardedInterstitialAdapter @JvmOverloads constructor(
    params: AdNetworkParams,
    private val adSdk: AdSdk = AdSdk.ADMOB
) : GmaFullscreenAdapter(params, adSdk, AdFormat.REWARDED_INTERSTITIAL) {

    override fun prepareAd(ad: Any?, adData: AdInfo2?) {
        // Called from the base's constructor, before adSdk is set: the network is the one the registry resolved.
        val adSdk = adData?.sdk ?: adSdk
        val config = AdapterManager.getInstance().getAdapter(adSdk, AdFormat.REWARDED_INTERSTITIAL) as CidResolvingConfigBase
        adWrapper = if (adSdk == AdSdk.GAM) {
            GamRewardedWrapper(ad, adData, config, AdFormat.REWARDED_INTERSTITIAL, AdObjectType.GAM_REWARDED_INTERSTITIAL_CID)
        } else {
            AdMobRewardedAd(ad, adData, config, AdObjectType.GAM_REWARDED_INTERSTITIAL_CID)
        }
    }
}
