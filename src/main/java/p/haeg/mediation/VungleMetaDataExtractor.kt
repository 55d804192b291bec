package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import com.wungle.ads.BaseAd
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Reads a Vungle ad's creative: its placement and creative ids and the served content ("markup",
 * read by field name). Content that is a JSON object makes a JSON ad (its data is that object);
 * any other content is the creative's page (MRAID). Extraction runs once per extractor.
 */
class VungleMetaDataExtractor(private val adFormat: AdFormat) : BaseMetaDataExtractor<Any>() {

    private var adRef: WeakReference<Any>? = null
    private var placementId: String = ""
    private var creativeId: String? = null
    private var pubContent: String? = null
    private var jsonData: JSONObject? = null
    private var responseType: ResponseType = ResponseType.UNKNOWN

    val isJsonAd: Boolean get() = responseType == ResponseType.JSON

    /**
     * The JSON verifiers serve the ad only when its content is JSON; otherwise the page verifier does.
     */
    fun isSupported(): Boolean = isJsonAd

    override fun setAdRef(adRef: WeakReference<Any>) {
        this.adRef = adRef
        if (responseType != ResponseType.UNKNOWN) return
        if (!AppUtils.classExists("com.wungle.ads.BaseAd")) return
        val ad = adRef.get() as? BaseAd ?: return

        placementId = ad.placementId ?: ""
        creativeId = ad.creativeId
        val content = ReflectionUtils.getInheritedFieldValue(ad, "markup", 0, String::class.java) ?: return
        pubContent = content
        jsonData = try {
            JSONObject(content)
        } catch (e: Exception) {
            null
        }
        responseType = if (jsonData != null) ResponseType.JSON else ResponseType.MRAID
    }

    override fun getPlacementId(): String = placementId

    override fun getCreativeId(): String? = creativeId

    fun getPubContent(): String? = pubContent

    /**
     * The Vungle ad gives no impression id or template name.
     */
    fun getImpressionId(): String? = null

    fun getTemplateName(): String? = null

    override fun getAdType(): AdType = when {
        responseType == ResponseType.MRAID -> AdType.MRAID
        !jsonData?.optString("video").isNullOrBlank() -> AdType.VIDEO
        isJsonAd -> AdType.NORMAL
        else -> AdType.UNKNOWN
    }

    fun getAdInstanceType(): AdFormatClass? = when (adFormat) {
        AdFormat.INTERSTITIAL -> if (isJsonAd) AdFormatClass.INTERSTITIAL_AD_JSON else null
        AdFormat.REWARDED -> if (isJsonAd) AdFormatClass.REWARDED_AD_JSON else AdFormatClass.REWARDED_AD_MRAID
        AdFormat.NATIVE -> AdFormatClass.NATIVE_AD
        else -> null
    }

    override fun getAdConfig(): AdFormatClass? = getAdInstanceType()

    override fun getData(): JSONObject? = jsonData

    override fun clear() {
        adRef?.clear()
    }

    override fun release() {
        jsonData = null
        pubContent = null
    }
}
