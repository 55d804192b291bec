package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

class PrebidNativeAdapter(mediationParams: MediationParams) :
    BaseAdAdapter<PrebidNativeAd>(mediationParams, null) {

    /**
     * adInfo is built once and shared by the network params and PrebidAdInfo, so both see the same
     * placementId and ad.
     */
    override fun prepareAd(loadedAd: PrebidNativeAd) {
        val adInfo = AdInfo2(
            AdSdk.PREBID,
            loadedAd,
            AdFormat.NATIVE,
            placementId,
        )
        val params = AdNetworkParams(
                    eventsBridge = AdVerificationReporter(),
                    mediatorExtraData = adInfo,
                    loadedAd = loadedAd,
                    eventBus = EventBus(CoroutineHolder.defaultScope),
                    inAppBidding = InAppBidding
                )
        adRequestConfig = PrebidNativeJsonExtractor()
        adNetworkConfig = PrebidAdInfo(
            inAppBidding = InAppBidding,
            dataExtractor = WeakAdViewLoader(params),
            mediatorExtraData = adInfo,
            nativeFormatClass = AdFormatClass.NATIVE_AD
        )
        // The handler the base checks the ad with: this hook's parser and wrapper over the loaded ad.
        adConfig = NativeStoredAdapter(params, AdHandler(adRequestConfig, adNetworkConfig))
    }

    override fun buildAdInstance(
        loadedAd: PrebidNativeAd,
        extractedData: JSONObject?,
    ): AdPayload {
        // loadedAd and extractedData are not used; the payload is the placement id plus the
        // config's ad SDK.
        return AdPayload(
            placementId,
            adNetworkConfig.adSdk
        )
    }

    override fun getAdPayload(): Any? = null
}
