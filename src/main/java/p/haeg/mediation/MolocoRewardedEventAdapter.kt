package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONArray
import org.json.JSONObject

/**
 * Checks a Moloco rewarded ad: the winning bid's markup, read from the loaded FullscreenAd by MolocoRewardedHandler
 * with the Moloco rewarded config, goes through the block list when the ad loads.
 */
class MolocoRewardedEventAdapter(params: AdNetworkParams) : AdVerificationBase(
    params,
    AdFeaturesManager(
        FeaturesParams(
            params.eventBus,
            params.scope,
            AdSdk.MOLOCO,
            emptyList(),
            AdFormat.REWARDED,
            params.mediatorExtraData.sdkOrigin,
            params.mediatorExtraData.defaultId,
            null
        )
    )
) {

    init {
        fullscreen = true
        startAd(params.loadedAd, params.mediatorExtraData, FileUrlDataEnricher())
    }

    override fun prepareAd(adObject: Any?, adInfo: AdInfo2?) {
        adWrapper = MolocoAdWrapper(
            adObject ?: Any(),
            AdFormat.REWARDED,
            adInfo ?: adNetworkParams.mediatorExtraData,
            MolocoRewardedHandler(AdapterManager.getInstance().getAdapter(AdSdk.MOLOCO, AdFormat.REWARDED) as? LegacyAdConfig)
        )
    }

    override fun extractAdObject(adObject: Any?): Any? = adObject

    override fun extractAdData(adObject: Any?, value: String?): Any? = adObject

    /** The URLs of the bid's markup; an empty object while the handler has found none. */
    override fun parseAdJson(adObjectData: Any?): JSONObject {
        val markup = (adWrapper as? MolocoAdWrapper)?.resolveJsonValue() ?: return JSONObject()
        val urls = WebViewFinder.extractUrls(markup, AdapterManager.getInstance().splPattern)
        return JSONObject().put("adm", JSONArray(urls))
    }
}
