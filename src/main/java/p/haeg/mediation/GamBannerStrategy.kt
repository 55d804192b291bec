/*
 * Chooses the ad object for banner verification: for ads of GAM origin it searches the loaded ad
 * for the first FrameLayout through DeepSearch.findFirst, and otherwise it uses the loaded ad
 * itself. It supplies no handler.
 */
package p.haeg.mediation

import android.widget.FrameLayout
import com.appharbr.sdk.engine.AdSdk

internal class GamBannerStrategy(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.GAM -> createGamView()
            else -> adNetworkParams.loadedAd

        }
    }

    override fun createAdapter() = FyberEventListener(adNetworkParams)

    override fun createHandler() = null

    fun createGamView(): Any? {
        return DeepSearch.findFirst(FrameLayout::class.java, adNetworkParams.loadedAd,  6)
    }
}
