package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * The Pangle banner verifier: the banner's creative JSON, read by PangleBannerMetaDataExtractor with the
 * config's banner paths, is checked against the block list when the banner loads.
 */
class BannerAdAdapter(adNetworkParams: AdNetworkParams) : AdVerificationBase(
    adNetworkParams, buildAdParams(adNetworkParams)
) {
    companion object {
        fun buildAdParams(adNetworkParams: AdNetworkParams): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.PANGLE,
                    listOf(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.sdkOrigin,
                    adNetworkParams.mediatorExtraData.defaultId,
                    null
                )
            )
        }
    }

    /**
     * Declared above init so this null initializer runs before loadConfig.
     */
    private var config: BannerConfigParser? = null

    init {
        loadConfig()
        startAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdObject(adObject: Any?): Any? = adObject

    /**
     * The ad itself goes to the wrapper, which hands the banner to the extractor.
     */
    override fun extractAdData(adObject: Any?, adContent: String?): Any? = adObject

    override fun parseAdJson(adObject: Any): JSONObject? = adWrapper?.adCallback?.data as? JSONObject

    /**
     * Without the ad's data or the banner config, adWrapper keeps its previous value.
     */
    override fun prepareAd(adObject: Any?, adData: AdData?) {
        if (adData == null) return
        val config = config ?: return
        adWrapper = PangleAdWrapper(adData, AdFormatClass.NATIVE_BANNER_AD, AdFormat.BANNER, PangleBannerMetaDataExtractor(config))
    }

    override fun pauseTracking() {
        super.pauseTracking()
        loadConfig()
    }

    private fun loadConfig() {
        config = AdapterManager.getInstance().getAdapter(AdSdk.PANGLE, AdFormat.BANNER) as? BannerConfigParser
    }
}
