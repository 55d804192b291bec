/*
 * Pulls the first ad entry out of a JSON response found inside a loaded ad object, but only when
 * that response's zone key matches the configured placement. setAdRef walks the object graph with
 * DeepSearch and JsonFieldScanner and stores the ad JSON, its ad_id and the response's event_id.
 * reset clears all three so a later setAdRef can extract again.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.lanlevio.sdk.AppLovinSdk
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class AdResponseExtractor(
    private val config: AppLovinFullscreenConfigBase?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val placementId: String?,
) : AdHolder<Any?> {

    var adId: String? = null
        private set
    var eventId: String? = null
        private set

    private var data: JSONObject? = null

    override fun getData(): Any? = data

    override fun setAdRef(adView: WeakReference<Any?>) {
        // Once data is set, later calls do nothing until reset runs.
        if (data != null) return
        if (!AppUtils.classExists("com.lanlevio.sdk.AppLovinSdk")) return
        var actualAdObject = adView.get()
        // When the reference holds the AppLovinSdk instance itself, a cached search up to depth 9
        // looks for the native ad object inside it. On a miss the original object is scanned.
        if (adView.get() is AppLovinSdk) {
            DeepSearch.findCached(
                AdObjectType.APPLOVIN_NATIVE_OBJECT,
                AppLovinSdk::class.java,
                adView.get(),
                9
            )
                ?.let { actualAdObject = it }
        }
        // Without a config no JSON is searched and nothing is stored.
        val obj = config?.let {
            JsonFieldScanner.findJsonObject(
                AdObjectType.APPLOVIN_NATIVE_JSON,
                actualAdObject,
                it.dataConfig.me,
                it.dataConfig.keys,
                it.dataConfig.getActualMd(mediationSdk, adFormat),
            )
        }

        if (obj != null) {
            try {
                val extractedZoneId = AdWaterfallHelper.getZoneKey(obj)
                // Case is ignored, so a zone key of "ABC" matches the placementId "abc".
                if (extractedZoneId.equals(placementId, ignoreCase = true)) {
                    val adsArray = obj.getJSONArray("ads")
                    eventId = obj.optString("event_id")
                    // eventId is set even when the ads array is empty; adId and data stay null in
                    // that case.
                    if (adsArray.length() > 0) {
                        val adObject = adsArray.getJSONObject(0)
                        adId = adObject.optString("ad_id")
                        data = adObject
                    }
                }
            } catch (e: Exception) {
                // A missing "ads" array throws before any field is set, and the error is only
                // logged.
                SdkLogger.logException(e)
            }
        }
    }

    override fun clear() {}

    fun reset() {
        data = null
        adId = null
        eventId = null
    }
}
