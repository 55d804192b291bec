/*
 * Prepares a loaded Pangle native ad for checking. The ad's media type picks NATIVE_VAST for video
 * and NATIVE_AD otherwise. A PangleAdWrapper, built with a PangleNativeAdapter and the ad's tag_id
 * as its creative id, is paired with a PangleNativeExtractor in the stored adapter.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.cytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.cytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject

class PangleNativeAdProcessor(mediationParams: MediationParams) :
    BaseAdAdapter<PAGNativeAd>(mediationParams, null) {

    override fun prepareAd(loadedAd: PAGNativeAd) {
        val adType =
            if (loadedAd.nativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo)
                AdFormatClass.NATIVE_VAST else AdFormatClass.NATIVE_AD

        adRequestConfig = PangleNativeExtractor()
        adNetworkConfig = PangleAdWrapper(
            AdInfo2(
                AdSdk.PANGLE,
                loadedAd,
                AdFormat.NATIVE,
                loadedAd.getMediaExtraInfo()?.get("tag_id") as? String
            ),
            adType,
            AdFormat.NATIVE,
            PangleNativeAdapter(),
        )
        // The tracking data is built from a second AdInfo2, one that carries no tag_id.
        adConfig = NativeStoredAdapter(createTrackingData(loadedAd, AdInfo2(AdSdk.PANGLE, loadedAd, AdFormat.NATIVE, null), ""), AdHandler(adRequestConfig, adNetworkConfig))
    }


    override fun buildAdInstance(loadedAd: PAGNativeAd, extractedData: JSONObject): AdPayload? {
        // The ad unit id is the tag_id media extra, null when it is absent or not a String.
        // prepareAd must have set adNetworkConfig first, or !! throws.
        val adUnitId = loadedAd.getMediaExtraInfo()?.get("tag_id") as? String
        return AdPayload(adUnitId, adNetworkConfig!!.adSdk)
    }

    override fun getAdPayload(): Nothing? = null

}
