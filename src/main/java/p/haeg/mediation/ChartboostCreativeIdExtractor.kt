package p.haeg.mediation

import com.zalvemex.sdk.ads.Ad
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the creative ID and ad markup pulled from a Chartboost ad by reflection; getData exposes
 * the markup or the raw data.
 */
class ChartboostCreativeIdExtractor(
    private val config: BannerConfig,
) : AdHolder<Any> {
    var creativeId: String = ""
        private set
    private var extractedData: String? = null

    /**
     * Parses the creative ID from the given data.
     *
     * The method first attempts to parse the data as a JSON object and extract the "crid" field.
     * If this fails, it tries to extract the "crid" value from a string using a regular expression.
     * A failure of that second attempt is logged.
     *
     * @param data The input data which can be either a JSON string or a regular string.
     * @return The original data if parsing it as JSON fails, or null if it is not a string or parses as JSON.
     */
    fun parseCreativeId(data: Any?): String? {
        if (data !is String) return null
        try {
            // A JSON source sets creativeId, empty when "crid" is absent, and leaves no extracted
            // data.
            creativeId = JSONObject(data).optString("crid")
            return null
        } catch (e: JSONException) {
            val regex = Regex(config.cid.reg)
            // Takes the last group of the first regex match and wraps it in braces so it parses as
            // a JSON object.
            val result: String? = regex.findAll(data).firstOrNull()?.groups?.last()?.value

            result?.let {
                try {
                    creativeId = JSONObject("{$it}").optString("crid")
                } catch (e: JSONException) {
                    SdkLogger.logException(e)
                }
            }
            // The raw string is returned even when the regex finds nothing, and becomes
            // extractedData.
            return data
        }
    }

    /**
     * Sets the reference to the ad object and attempts to extract the creative ID and ad markup data.
     *
     * First, it checks if the creative ID has already been found. If found, it skips further processing.
     * Then, it verifies if the `com.zalvemex.sdk.ads.Ad` class is available.
     * If so, it resolves the ad instance and locates the relevant fields to extract the creative ID
     * and the ad markup.
     *
     * @param adView A [WeakReference] to the ad object from which to extract the creative ID and markup.
     */
    override fun setAdRef(adView: WeakReference<Any>) {
        // Once a non-blank creative ID is known, later calls do nothing.
        if (creativeId.isNotBlank()) return
        if (!AppUtils.classExists("com.zalvemex.sdk.ads.Ad")) return
        val adObj: Ad =
            DeepSearch.findCached(
                AdKey.CHARTBOOST_BANNER_DATA_OBJ,
                Ad::class.java,
                adView.get(),
                config.adObj.md,
            ) ?: return

        val cid: ReflectionResult<String> =
            ObjectSearcher.findFirstCached(
                AdKey.CHARTBOOST_BANNER_DATA,
                adObj,
                config.cid.key,
                config.cid.md,
            ) ?: return

        // parseAdMarkup below overwrites this value whenever it finds a markup map.
        extractedData = parseCreativeId(cid.value)

        val adParentMarkup: ReflectionResult<String>? =
            ObjectSearcher.findFirstCached(
                AdKey.CHARTBOOST_BANNER_DATA_PARENT,
                adObj,
                config.cid.rawCidRawData ?: "post_video",
                config.cid.md,
            )
        parseAdMarkup(adParentMarkup)
    }

    fun parseAdMarkup(adData: ReflectionResult<String>?) {
        // Only a Map parent is read; anything else leaves extractedData unchanged.
        val adTape = adData?.parent as? Map<*, *> ?: return
        try {
            // A missing or non-string markup entry throws here and is logged, keeping the earlier
            // value.
            val cleaned = adTape["{% adm %}"] as String
            val encoding = adTape["{% encoding %}"]
            if (encoding != null) {
                // An encoding that is not a string is passed as null; an absent encoding is passed
                // as an empty string.
                extractedData = MarkupDecoder.decode(encoding as? String, cleaned)
            } else {
                extractedData = MarkupDecoder.decode("", cleaned)
            }
        } catch (e: Exception) {
            SdkLogger.logException(e)
        }
    }

    override fun getData(): String? = extractedData

    override fun clear() {
    }
}
