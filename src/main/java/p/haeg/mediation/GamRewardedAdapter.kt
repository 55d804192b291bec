package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Checks a GAM rewarded ad (see GmaFullscreenAdapter), wrapped with the GAM rewarded config. */
class GamRewardedAdapter(params: AdNetworkParams) :
    GmaFullscreenAdapter(params, AdSdk.GAM, AdFormat.REWARDED) {

    override fun prepareAd(ad: Any?, adData: AdInfo2?) {
        adWrapper = GamRewardedWrapper(
            ad, adData,
            AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.REWARDED) as AdMobGamRewardedConfig,
            AdFormat.REWARDED,
            AdObjectType.GAM_REWARDED_JSON
        )
    }
}
