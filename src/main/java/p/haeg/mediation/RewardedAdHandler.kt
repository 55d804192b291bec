package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Checks an AdMob rewarded ad (see GmaFullscreenAdapter), wrapped with the AdMob rewarded config. */
class RewardedAdHandler(params: AdNetworkParams) :
    GmaFullscreenAdapter(params, AdSdk.ADMOB, AdFormat.REWARDED) {

    override fun prepareAd(ad: Any?, adData: AdInfo2?) {
        adWrapper = AdMobRewardedAd(
            ad, adData,
            AdapterManager.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.REWARDED) as AdMobGamRewardedConfig,
            AdObjectType.GAM_REWARDED_JSON
        )
    }
}
