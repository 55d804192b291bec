/*
 * Reads ad data out of a com.nz.target ad object by reflection and exposes it as placement id, tag
 * id, JSON data and ad type. setAdRef finds the data object through DeepSearch using the config
 * key. A type of "html" makes the data MRAID, which keeps only its id and source. Any other data
 * gets a JSON object with landing page, description and title, plus either a video URL or icon and
 * image URLs. computeAdType then maps the format and the presence of a video to an AdFormatClass.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import com.nz.target.common.BaseAd
import com.nz.target.common.models.ImageData
import com.nz.target.common.models.VideoData
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class NativeAdHandler(
    private val adFormat: AdFormat,
    private val config: MyTargetFormatConfig?,
) : BaseMetaDataExtractor<Any>() {

    /**
     * Holds the MRAID source, returned as the tag id; stays null for JSON data.
     */
    var source: String? = null
    /**
     * Filled only for non-MRAID data; null until setAdRef succeeds and again after release.
     */
    var jsonData: JSONObject? = null

    /**
     * A non-blank value marks the data as already extracted; an empty id lets a later setAdRef
     * call try again.
     */
    private var adId: String = ""
    private var currentAdConfig: AdFormatClass = AdFormatClass.NATIVE_AD
    private var renderType: AdType = AdType.NORMAL
    private var videoUrl: String? = null
    /**
     * Stays UNKNOWN when the data object has no readable type, and applyAdData then takes the JSON
     * path.
     */
    private var dataType: ResponseType = ResponseType.UNKNOWN

    override fun getPlacementId(): String = adId
    override fun getAdConfig(): AdFormatClass = currentAdConfig
    override fun getAdType(): AdType = renderType
    override fun getTagId(): String? = source
    override fun getData(): JSONObject? = jsonData

    /**
     * False for UNKNOWN, even though UNKNOWN data still gets jsonData built.
     */
    val isJsonType: Boolean get() = dataType == ResponseType.JSON

    override fun setAdRef(adView: WeakReference<Any>) {
        // The ad data is extracted only once
        if (adId.isNotBlank()) return
        // Checking for the class first avoids touching BaseAd when that library is not on the
        // classpath.
        if (!AppUtils.classExists("com.nz.target.common.BaseAd")) return

        // Banners accept any object, while other formats must be a BaseAd or extraction stops.
        val ad = if (adFormat == AdFormat.BANNER) adView.get()
        else adView.get() as? BaseAd ?: return

        ad ?: return

        val details = config?.dataDetails ?: return
        // A missing config or no matching field stops extraction with all state unchanged.
        val jsonObj = DeepSearch.findFirstByFieldName(details.key, ad, details.md) ?: return

        detectDataType(jsonObj)
        applyAdData(jsonObj)
    }

    private fun detectDataType(jsonObj: Any) {
        val adType = ReflectionUtils.getInheritedFieldValue(jsonObj, "type", 2, String::class.java) ?: return
        // The comparison ignores case, so "HTML" also selects MRAID and switches the render type;
        // any other value means JSON.
        dataType = if (adType.equals("html", true)) {
            renderType = AdType.MRAID
            ResponseType.MRAID
        } else {
            ResponseType.JSON
        }
    }

    private fun applyAdData(jsonObj: Any) {
        // A missing id leaves adId empty, so the early return in setAdRef does not block a later
        // attempt.
        adId = ReflectionUtils.getInheritedFieldValue(jsonObj, "id", 2, String::class.java) ?: ""

        if (dataType == ResponseType.MRAID) {
            // MRAID data builds no jsonData and keeps the render type set by detectDataType.
            source = ReflectionUtils.getInheritedFieldValue(jsonObj, "source", 2, String::class.java)
            return
        }

        buildJsonData(jsonObj)
    }

    private fun buildJsonData(jsonObj: Any) {
        val trackingLink = ReflectionUtils.getInheritedFieldValue(jsonObj, "trackingLink", 2, String::class.java)
        val description = ReflectionUtils.getInheritedFieldValue(jsonObj, "description", 2, String::class.java)
        val title = ReflectionUtils.getInheritedFieldValue(jsonObj, "title", 2, String::class.java)

        // In org.json, put with a null value removes the key, so missing fields are simply absent
        // from the object.
        jsonData = JSONObject().apply {
            put("landing_page", trackingLink)
            put("description", description)
            put("title", title)
        }

        // attachVideo must run before computeAdType, because the format class depends on whether a
        // video URL was stored.
        attachVideo(jsonObj)
        computeAdType()
    }

    private fun attachVideo(jsonObj: Any) {
        // Both model classes are checked because the video path reads VideoData and the image path
        // reads ImageData.
        if (!AppUtils.classExists("com.nz.target.common.models.VideoData") ||
            !AppUtils.classExists("com.nz.target.common.models.ImageData")
        ) return

        val videoBanner = DeepSearch.findFirstByFieldName("videoBanner", jsonObj, 1)

        // Without a video banner the ad is described by its images
        if (videoBanner == null) {
            fillMediaFields(jsonObj)
            return
        }

        // If no VideoData or URL is found, videoUrl is null and the "video" key is removed, yet
        // the render type below still becomes VIDEO.
        val videoUrl = DeepSearch.findCached<VideoData>(
            AdKey.MYTARGET_VIDEO_DATA_OBJECT, VideoData::class.java, videoBanner, config?.dataDetails?.ml
        )?.url

        this.videoUrl = videoUrl
        jsonData?.put("video", videoUrl)

        renderType = AdType.VIDEO
    }

    private fun fillMediaFields(jsonObj: Any) {
        val icon = extractIconUrl(jsonObj, "icon")
        val image = extractIconUrl(jsonObj, "image")

        jsonData?.apply {
            icon?.let { put("icon", it) }
            image?.let { put("image", it) }
        }

        fillImageField(jsonObj)
    }

    // Falls back to the first portrait, then landscape image when neither icon nor image was found
    private fun fillImageField(jsonObj: Any) {
        if (jsonData?.has("icon") == true || jsonData?.has("image") == true) return
        val url = extractFirstImageUrl(jsonObj, "portraitImages")
            ?: extractFirstImageUrl(jsonObj, "landscapeImages") ?: return
        jsonData?.put("image", url) ?: return
    }

    /**
     * Blank URLs count as missing, so they never reach jsonData.
     */
    private fun extractIconUrl(jsonObj: Any, field: String): String? =
        ReflectionUtils
            .getInheritedFieldValue(jsonObj, field, 2, ImageData::class.java)
            ?.url?.takeIf { it.isNotBlank() }

    /**
     * Only the first list element is read, and only if it is an ImageData; an empty list or any
     * other element type gives null.
     */
    private fun extractFirstImageUrl(jsonObj: Any, field: String): String? =
        ReflectionUtils
            .getInheritedFieldValue(jsonObj, field, 0, ArrayList::class.java)
            ?.getOrNull(0)
            ?.let { it as? ImageData }
            ?.url?.takeIf { it.isNotBlank() }

    /**
     * For example, a rewarded ad with a video URL gets REWARDED_AD_JSON and without one
     * REWARDED_AD_JSON_2; banner and other formats fall to NATIVE_AD. MRAID data never reaches
     * here and keeps the NATIVE_AD default.
     */
    private fun computeAdType() {
        currentAdConfig = when (adFormat) {
            AdFormat.INTERSTITIAL -> if (hasVideoUrl()) AdFormatClass.INTERSTITIAL_VAST else AdFormatClass.INTERSTITIAL_AD_JSON
            AdFormat.REWARDED     -> if (hasVideoUrl()) AdFormatClass.REWARDED_AD_JSON else AdFormatClass.REWARDED_AD_JSON_2
            AdFormat.NATIVE       -> if (hasVideoUrl()) AdFormatClass.UNIFIED_NATIVE_AD_WITH_VIDEO else AdFormatClass.NATIVE_AD
            else                  -> AdFormatClass.NATIVE_AD
        }
    }

    fun hasVideoUrl(): Boolean = !videoUrl.isNullOrBlank()

    override fun clear() {}

    /**
     * adId is not cleared, so a later setAdRef call returns at once and jsonData stays null.
     */
    override fun release() {
        jsonData = null
        source = null
    }
}
