/*
 * Supplies the ad object, event adapter and handler for Moloco rewarded ads. When the ad was
 * mediated through AdMob, GAM, MAX or AdMost, it looks for a cached Moloco FullscreenAd linked to
 * the loaded ad. For any other origin it uses the loaded ad as given.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.moloco.sdk.publisher.FullscreenAd

class MolocoRewardedAdapter(private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX,
            AdSdk.ADMOST -> loadMolocoRewardedAd()
            else -> adNetworkParams.loadedAd
        }
    }

    override fun createAdapter(): MolocoRewardedEventAdapter {
        return MolocoRewardedEventAdapter(adNetworkParams)
    }

    /**
     * No handler is created for this format.
     */
    override fun createHandler(): Nothing? {
        return null
    }

    private fun loadMolocoRewardedAd(): Any? {
        // Without the Moloco SDK at runtime this returns null rather than the loaded ad.
        if (!AppUtils.classExists("com.moloco.sdk.publisher.FullscreenAd")) {
            return null
        }

        val adapter = AdapterManager.getInstance().getAdapter(AdSdk.MOLOCO, AdFormat.REWARDED)
        // Falls back to 0 when the adapter is not a LegacyAdConfig or its config or md is null.
        val md = (adapter as? LegacyAdConfig)?.objConfig?.md ?: 0
        val fullscreenAd = AdObjectReader.findCached(
            AdObjectType.MOLOCO_REWARDED_OBJECT,
            FullscreenAd::class.java,
            adNetworkParams.loadedAd,
            md
        )
        // If no cached FullscreenAd is found, the loaded ad itself is used.
        return fullscreenAd ?: adNetworkParams.loadedAd
    }
}
