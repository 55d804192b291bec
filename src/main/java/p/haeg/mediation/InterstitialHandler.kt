package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Checks a GAM interstitial (see GmaFullscreenAdapter), wrapped with the GAM interstitial config. */
class InterstitialHandler(params: AdNetworkParams) :
    GmaFullscreenAdapter(params, AdSdk.GAM, AdFormat.INTERSTITIAL) {

    override fun prepareAd(ad: Any?, adData: AdInfo2?) {
        adWrapper = GamInterstitialAd(
            ad, adData,
            AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.INTERSTITIAL) as GamInterstitialConfig
        )
    }
}
