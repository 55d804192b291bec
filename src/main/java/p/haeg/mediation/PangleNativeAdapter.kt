package p.haeg.mediation

import com.cytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.cytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The extractor of a Pangle native ad: the ad, held weakly, gives its native data as JSON
 * (PangleNativeExtractor's fields), its unit id from the "tag_id" media extra and its type from
 * its media type.
 */
class PangleNativeAdapter : BaseMetaDataExtractor<Any>() {

    private var adRef: WeakReference<Any>? = null

    private fun nativeAd(): PAGNativeAd? = adRef?.get() as? PAGNativeAd

    override fun setAdRef(adRef: WeakReference<Any>) {
        this.adRef = adRef
    }

    override fun getData(): JSONObject? = nativeAd()?.let { PangleNativeExtractor().toJson(it) }

    override fun getAdType(): AdType {
        val mediaType = nativeAd()?.nativeAdData?.mediaType ?: return AdType.UNKNOWN
        return if (mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo) AdType.VIDEO else AdType.NORMAL
    }

    override fun getPlacementId(): String = nativeAd()?.getMediaExtraInfo()?.get("tag_id") as? String ?: ""

    override fun clear() {
        adRef = null
    }

    override fun release() {
        adRef = null
    }
}
