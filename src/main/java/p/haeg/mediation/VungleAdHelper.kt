/*
 * Finds a Vungle BaseAd nested inside an arbitrary object through a cached deep search keyed by
 * reflectionId, taking its search setting from the Vungle config for the given format.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.wungle.ads.BaseAd

object VungleAdHelper {

    fun createBaseAd(
        obj: Any?,
        adFormat: AdFormat,
        reflectionId: AdKey
    ): BaseAd? {
        // The BaseAd class literal is used only after this check, so its class is not loaded when
        // the library is absent.
        if (AppUtils.classExists("com.wungle.ads.BaseAd")) {
            val config = getConfig(
                adFormat = adFormat
            )
            return DeepSearch.findCached(
                reflectionId,
                BaseAd::class.java,
                obj,
                config?.objConfig?.md ?: 0
            )
        }
        return null
    }

    fun getConfig(adFormat: AdFormat): BaseAdConfig? {
        return AdapterManager.getInstance().getAdapter(
            AdSdk.VUNGLE,
            adFormat
        ) as? BaseAdConfig
    }

}
