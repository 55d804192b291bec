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
    override fun initAdapter(loadedAd: PrebidNativeAd) {
        val adInfo = AdInfo2(
            AdSdk.PREBID,
            loadedAd,
            AdFormat.NATIVE,
            placementId,
        )
        adRequestConfig = PrebidNativeJsonExtractor()
        adNetworkConfig = PrebidAdInfo(
            requestConfig = inAppBidding,
            adNetworkLoader = WeakAdViewLoader(
                AdNetworkParams(
                    verificationReporter = AdVerificationReporter(),
                    adInfo = adInfo,
                    loadedAd = loadedAd,
                    abstractAdWrapper = AdRequestInfo(scopeProvider = CoroutineHolder.ApplicationScope.getScope()),
                    inAppBidding = inAppBidding
                )
            ),
            adInfo2 = adInfo,
            adType = AdType2.NATIVE_AD
        )
    }

    override fun createNativeParams(
        loadedAd: PrebidNativeAd,
        extractedData: JSONObject,
    ): AdPayload {
        // loadedAd and extractedData are not used; the payload is the placement id plus the
        // config's ad data.
        return AdPayload(
            placementId,
            adNetworkConfig.getAdData()
        )
    }

    override fun getAdPayload(): Any? = null
}
