/*
 * Chartboost interstitial handler that picks which ad object to expose based on the mediator
 * origin. It delegates adapter creation to ChartboostAdFactory and builds no handler.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class ChartboostInterstitialFactory(private val adNetworkParams: AdNetworkParams) :
    AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams


    override fun createAdObject(): Any? {
        // Under ADMOB, GAM, MAX or ADMOST the loaded ad goes through ChartboostAdHelper. Other
        // mediators hand it over as is.
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST -> {
                ChartboostAdHelper.createAd(
                    adNetworkParams.loadedAd,
                    this.getAdHandler()?.getWebViewConfig()?.md
                )
            }

            else -> {
                adNetworkParams.loadedAd
            }
        }
    }

    override fun createAdapter(): AdEventListener {
        return ChartboostAdFactory().createAdapter(adNetworkParams)
    }

    /**
     * Returns null instead of throwing when the registered CHARTBOOST interstitial config is not
     * an InterstitialAdJson.
     */
    fun getAdHandler(): InterstitialAdJson? {
        return AdapterManager.instance.getAdapter(
            AdSdk.CHARTBOOST,
            AdFormat.INTERSTITIAL
        ) as? InterstitialAdJson
    }

    override fun createHandler(): Nothing? {return null}

}
