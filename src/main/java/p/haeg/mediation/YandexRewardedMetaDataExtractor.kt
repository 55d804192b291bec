/*
 * Pulls a placement id and a Base64-encoded document out of the response string cached in a Yandex
 * rewarded ad. setAdRef finds that string with the config's out-app search details. parseResponse
 * walks its JSON by the configured keys and decodes the matching entry into vastXml. Once vastXml
 * is non-blank, later setAdRef calls return at once. release clears vastXml, but adId stays.
 */
package p.haeg.mediation

import android.util.Base64
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.zandex.mobile.ads.rewarded.RewardedAd
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import org.json.JSONObject

class YandexRewardedMetaDataExtractor(
    private val config: YandexRewardedConfig?
) : BaseMetaDataExtractor<Any>() {

    private var adId = ""
    private var vastXml: String? = null

    /**
     * Nothing is cleared here, and the found data is kept.
     */
    override fun clear() {

    }

    private fun parseResponse(data: String, cfg: RefStringConfigAdNetworksDetails) {
        try {
            val inAppDetails = config?.inAppDetails ?: return
            // reg is split on ":", so "x:y" gives expected id "x" and inner key "y". A string
            // without ":" throws on destructuring, and the catch below logs it.
            val (expectedId, innerKey) = inAppDetails.reg?.split(":") ?: listOf("", "")
            val (idField, outerKey) = inAppDetails.rawCidRawData?.split(":") ?: listOf("", "")

            val rootJsonObject = JSONObject(data)
            val actualJsonObject = rootJsonObject.optJSONObject(cfg.reg)
            // ml gives the index of the entry in the array found under cfg.key.
            val adMob = actualJsonObject?.optJSONArray(cfg.key)?.optJSONObject(cfg.ml.toInt())
            // Stays empty when that entry is missing.
            adId = adMob?.optString("id") ?: ""
            adMob?.optJSONArray(cfg.rawCidRawData)?.let {
                for (i in 0 until it.length()) {
                    val adObject = it.optJSONObject(i)
                    // The loop does not stop on a match, so the last matching entry sets vastXml.
                    if (adObject?.optString(idField) == expectedId) {
                        val adWidth = adObject.optJSONObject(outerKey)
                        val adBase64 = adWidth?.optJSONObject(innerKey)?.optString(inAppDetails.key)

                        // Decode the Base64 string
                        val decodedBytes = Base64.decode(adBase64, 0)
                        vastXml = String(decodedBytes, StandardCharsets.UTF_8)
                    }
                }
            }
        } catch (e: Exception) {
            SdkLogger.logException(e)
        }
    }

    override fun setAdRef(adView: WeakReference<Any>) {
        // A non-blank vastXml means an earlier call succeeded, so the search is not repeated.
        if (!vastXml.isNullOrBlank()) return

        // The class check comes before the RewardedAd type check below, so an app without that SDK
        // returns here.
        if (!AppUtils.classExists("com.zandex.mobile.ads.rewarded.RewardedAd")) return

        val potentialAdView = adView.get() ?: return
        if (potentialAdView !is RewardedAd) return

        val outAppDetails = config?.outAppDetails ?: return
        val data =
            ObjectSearcher.findFirstCached(
                AdKey.YANDEX_REWARDED_DATA,
                potentialAdView,
                outAppDetails.key,
                outAppDetails.md
            )?.value ?: return

        parseResponse(data, outAppDetails)
    }

    override fun getAdType(): AdType {
        return AdType.VIDEO
    }

    override fun getPlacementId(): String {
        return adId
    }

    /**
     * Only vastXml is cleared; adId keeps the last placement id.
     */
    override fun release() {
        vastXml = null
    }

    override fun getData(): String? {
        return vastXml
    }

    override fun getAdConfig(): Nothing? {
        return null
    }

}
