/*
 * Sets up MyTarget interstitial handling: the adapter comes from InterstitialAdapterFactory and no
 * handler is made. For MAX, AdMob, GAM and ADMOST origins, the ad object is the BaseAd found
 * inside the loaded ad through AdObjectReader, using the md of the MyTarget interstitial config.
 * Any other origin uses the loaded ad as it is.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.nz.target.common.BaseAd

class MyTargetAdNetwork(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): AdEventListener? {
        return InterstitialAdapterFactory().createInterstitialAdapter(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST -> {
                loadMyTargetInterstitial()
            }
            else -> adNetworkParams.loadedAd
        }
    }

    override fun createHandler(): Nothing? {
        return null
    }

    fun loadMyTargetInterstitial(): Any? {
        // BaseAd::class is only touched when that class exists; otherwise the result is null.
        return if (AppUtils.classExists("com.nz.target.common.BaseAd")) {
            (AdapterManager.getInstance()
                .getAdapter(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as InterstitialWebViewConfig).let {
                AdObjectReader.findCached(
                    AdKey.MYTARGET_INTERSTITIAL_OBJECT,
                    BaseAd::class.java,
                    adNetworkParams.loadedAd,
                    it.objDetails.md
                )
            }
        } else null
    }
}
