/*
 * Resolves the Chartboost rewarded ad object for the base handler and builds its adapter through
 * ChartboostAdapterFactory; it never creates a handler. For AdMob, GAM, MAX and AdMost origins,
 * the helper builds the ad from the mediator's loaded ad and the md of the rewarded config. Any
 * other origin uses the loaded ad directly.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class ChartboostRewardedHandler(private val adNetworkParams: AdNetworkParams) :
    AdHandlerBase() {

    override fun createHandler(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        return when (getAdNetworkParams().mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST -> {
                val loadedAd = getAdNetworkParams().loadedAd
                val config = getChartboostConfig()?.adObjectConfig
                ChartboostAdHelper.createAd(loadedAd, config?.md)
            }

            else -> {
                getAdNetworkParams().loadedAd
            }
        }
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdapter(): AdEventListener {
        return ChartboostAdapterFactory().createAdapter(getAdNetworkParams())
    }


    /**
     * Returns null when the registered rewarded adapter is missing or is not a
     * ChartboostRewardedConfig, so the helper then receives a null md.
     */
    private fun getChartboostConfig(): ChartboostRewardedConfig? {
        return AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED)
                as? ChartboostRewardedConfig
    }
}
