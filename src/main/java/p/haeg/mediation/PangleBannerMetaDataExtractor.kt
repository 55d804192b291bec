/*
 * Pulls the creative JSON and the creative id out of a loaded Pangle banner by scanning its object
 * fields with the banner config's search settings. Once data is found, applyTargetUrl adds a
 * top-level target_url to it, and applyVideoMode may mark the ad as video. That switch changes
 * both getAdType and the format class that PangleAdWrapper reports.
 */
package p.haeg.mediation

import android.webkit.WebView
import java.lang.ref.WeakReference
import org.json.JSONObject

class PangleBannerMetaDataExtractor(
    private val pangleConfig: BannerConfigParser
) : BaseMetaDataExtractor<Any>() {

    private var creativeData: JSONObject? = null
    private var creativeId: String = ""
    private var adFormat: AdFormatClass = AdFormatClass.NATIVE_BANNER_AD
    private var renderType: AdTypeEnum = AdTypeEnum.NORMAL


    override fun setAdRef(adView: WeakReference<Any?>) {
        if (null === adView.get()) {
            return
        }

        val local = adView.get()

        // Once both the id and the data are found, later calls keep them; if either is missing,
        // the scan runs again.
        if (creativeId.isNotBlank() && creativeData != null) {
            return
        }

        if (local == null) {
            return
        }

        // A WebView reference is skipped and leaves earlier results as they were.
        if (local is WebView) {
            return
        }

        val findJsonObject = JsonFieldScanner.findJsonObject(
            AdKey.PANGLE_JSON_BANNER_DATA,
            local,
            pangleConfig.dataConfig.me,
            pangleConfig.dataConfig.keys,
            pangleConfig.dataConfig.md
        )

        creativeData = findJsonObject

        // Both steps read creativeData, so they must follow its assignment; when no data was
        // found, applyTargetUrl does nothing.
        applyTargetUrl()
        applyVideoMode()

        // The creative id is the config-named string field of a second JSON found by the same
        // scan; a missing object or field gives an empty string.
        creativeId = JsonFieldScanner.findJsonObject(
            AdKey.PANGLE_JSON_BANNER_CREATIVE_ID,
            local,
            pangleConfig.creativeIdConfig.me,
            pangleConfig.creativeIdConfig.keys,
            pangleConfig.creativeIdConfig.md
        )?.optString(pangleConfig.creativeIdConfig.value, "") ?: ""
    }

    override fun getData(): JSONObject? {
        return creativeData
    }

    override fun getAdType(): AdTypeEnum {
        return renderType
    }

    override fun getPlacementId(): String {
        return creativeId
    }

    override fun getAdConfig(): AdFormatClass = adFormat

    override fun clear() {

    }

    override fun release() {
        // Only the data is dropped, so a later setAdRef fails the both-present check and scans
        // again.
        creativeData = null
    }

    fun applyTargetUrl() {
        // Example: with creative.dynamic_creative of {"target_url":""} and app.download_url of
        // "x", the data gets target_url "x"; with no app object, nothing is added.
        creativeData?.let { innerData ->
            innerData.optJSONObject("creative")
                ?.optString("dynamic_creative")
                ?.takeIf { it.isNotBlank() }
                ?.let { dynamicCreative ->
                    var targetUrl =
                        JSONObject(dynamicCreative).optString("target_url")

                    if (targetUrl.isNullOrBlank()) {
                        targetUrl = innerData.optJSONObject("app")
                            ?.optString("download_url") ?: return
                    }

                    innerData.put("target_url", targetUrl)
                }
        }
    }

    fun applyVideoMode() {
        // A missing creative object or image_mode gives -1. renderType and adFormat are only ever
        // switched to video here, never back.
        val imageMode = creativeData?.optJSONObject("creative")?.optInt("image_mode") ?: -1
        if (PangleImageModeChecker.isImageModeSupported(imageMode)) {
            renderType = AdTypeEnum.VIDEO
            adFormat = AdFormatClass.UNIFIED_NATIVE_AD_WITH_VIDEO
        }
    }
}
