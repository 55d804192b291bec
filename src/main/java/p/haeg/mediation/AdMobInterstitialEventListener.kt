package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Checks an AdMob interstitial (see GmaFullscreenAdapter), wrapped with the AdMob interstitial config. */
class AdMobInterstitialEventListener(params: AdNetworkParams) :
    GmaFullscreenAdapter(params, AdSdk.ADMOB, AdFormat.INTERSTITIAL) {

    override fun prepareAd(ad: Any?, adData: AdInfo2?) {
        adWrapper = AdMobInterstitialWrapper(
            ad, adData,
            AdapterManager.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.INTERSTITIAL) as AdMobInterstitialConfig
        )
    }
}
