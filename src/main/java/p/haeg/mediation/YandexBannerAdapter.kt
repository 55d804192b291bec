/*
 * Handles banner ads for AdSdk.YANDEX. Construction fetches a BannerJsonAd config into bannerAd
 * and then starts the ad. prepareAd wraps the view in a RewardedAdBinder over the current
 * adHolder. extractAdData and parseAdJson ignore their arguments and read from that holder or
 * wrapper instead. pauseTracking refetches the config.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class YandexBannerAdapter(
    adNetworkParams: AdNetworkParams
) : AdVerificationBase(adNetworkParams, factory.createFeaturesManager(adNetworkParams)) {

    /**
     * The factory lives in the companion because the superclass argument is evaluated before the
     * instance exists, when instance members cannot yet be used.
     */
    companion object {
        private val factory: YandexBannerFactory = YandexBannerFactory()
    }

    private var bannerAd: BannerJsonAd? = null

    init {
        loadBanner()
        startAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun extractAdObject(adNetworkView: Any?): Any? =  null

    override fun extractAdData(adObject: Any?, publisherObject: String?): Any? {
        return adNetworkParams.adHolder?.data
    }

    override fun prepareAd(adNetworkView: Any?, adInfo: AdInfo2?) {
        // A null view or null info leaves any earlier adWrapper in place.
        if (adNetworkView == null || adInfo == null) return
        adWrapper = RewardedAdBinder(adNetworkView, AdFormat.BANNER, adInfo, adNetworkParams.adHolder as BaseMetaDataExtractor<Any>)
    }

    override fun parseAdJson(data: Any): JSONObject? = (adWrapper?.adCallback?.data as? JSONObject)

    override fun pauseTracking() {
        super.pauseTracking()
        loadBanner()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }

    private fun loadBanner() {
        // as? leaves bannerAd null when no adapter is registered or it has another type.
        bannerAd = AdapterManager.getInstance().getAdapter(AdSdk.YANDEX, AdFormat.BANNER) as? BannerJsonAd
    }

    class YandexBannerFactory {

        fun createFeaturesManager(adNetworkParams: AdNetworkParams): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.YANDEX,
                    displayActivityClassNameList = listOf(),
                    adFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
                    adUnitId = adNetworkParams.mediatorExtraData.defaultId,
                    playerMuter = null
                )
            )
        }

    }
}
