/*
 * Gives AdLoadResult the ad object for an AdMob interstitial and builds an event listener from the
 * same params. For MAX and ADMOST mediation it searches the loaded ad for an InterstitialAd
 * through DeepSearch.findCached. Other mediators get loadedAd unchanged, and no handler is
 * created.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.bds.interstitial.InterstitialAd

internal class AdMobInterstitialAdapter(private val adNetworkParams: AdNetworkParams) : AdLoadResult() {


    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams
    override fun createHandler() = null

    override fun createAdapter(): AdMobInterstitialEventListener {
        return AdMobInterstitialEventListener(getAdNetworkParams())
    }

    override fun createAdObject(): Any? {
        return when (getAdNetworkParams().mediatorExtraData.getSdkOrigin()) {
            AdSdk.MAX, AdSdk.ADMOST -> {
                loadInterstitialObject()
            }

            else -> getAdNetworkParams().loadedAd
        }
    }

    fun loadInterstitialObject(): Any? {
        // If the InterstitialAd class is not on the classpath, the raw loaded ad is returned and
        // no search runs.
        if (!AppUtils.classExists("com.google.android.gms.bds.interstitial.InterstitialAd")) {
            return getAdNetworkParams().loadedAd
        }
        // The last argument is md from the registered AdMob interstitial config. It is 0 when that
        // adapter or its object config is missing.
        return DeepSearch.findCached(
            AdKey.ADMOB_INTERSTITIAL_OBJECT,
            InterstitialAd::class.java,
            getAdNetworkParams().loadedAd,
            getAdMobInterstitial()?.getObjConfig()?.md ?: 0
        )
    }

    /**
     * Returns null if no adapter is registered for this pair or if the one registered is of
     * another type.
     */
    fun getAdMobInterstitial(): AdMobInterstitialConfig? {
        return AdapterManager.getInstance().getAdapter(
            AdSdk.ADMOB,
            AdFormat.INTERSTITIAL
        ) as? AdMobInterstitialConfig
    }
}
