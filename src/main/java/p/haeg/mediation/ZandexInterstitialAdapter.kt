/*
 * Pulls metadata from a Zandex interstitial ad. setAdRef finds a raw JSON string inside the ad
 * object with a cached object search, and parseAdJson selects one ad entry and copies chosen
 * fields into a result that getData returns. All paths and field names come from the config
 * objects, and colon-separated values split into a field and a sub-field. A non-null result stops
 * further parsing until release clears it.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.zandex.mobile.ads.interstitial.InterstitialAd
import org.json.JSONObject
import java.lang.ref.WeakReference

class ZandexInterstitialAdapter(
    private val config: AdditionalDataConfig?
) : BaseMetaDataExtractor<Any>() {

    /**
     * Null means not parsed yet or released.
     */
    private var JSONResult: JSONObject? = null
    private var adId: String = ""

    override fun clear() {
        // no-op
    }

    fun parseAdJson(data: String, dataCfg: RefStringConfigAdNetworksDetails) {
        try {
            // Set before any parsing, so a parse that throws midway still leaves a non-null result
            // and blocks reparsing.
            JSONResult = JSONObject()

            // reg names the object, key the array inside it and ml the index of the ad entry.
            val adObject = JSONObject(data).optJSONObject(dataCfg.reg)
            val adArray = adObject?.optJSONArray(dataCfg.key)
            val currentAd: JSONObject? = adArray?.optJSONObject(dataCfg.ml.toInt())

            // Stays empty when the entry or its id is missing.
            adId = currentAd?.optString("id") ?: ""

            val key = config?.linkData?.key
            val reg = config?.linkData?.reg
            val type = config?.linkData?.rawCidRawData
            // For "a:b", mediaType is "a" and mediaTypeKey "b"; a value without a colon throws
            // IndexOutOfBoundsException, caught below.
            val mediaType = type?.split(":")?.get(0) ?: ""
            val mediaTypeKey = type?.split(":")?.get(1) ?: ""

            config?.assetData?.let { assetData ->
                val rawCidRawDataKey = assetData.rawCidRawData?.split(":")?.get(0) ?: ""
                val rawCidRawDataValue = assetData.rawCidRawData?.split(":")?.get(1) ?: ""

                currentAd?.optJSONArray(dataCfg.rawCidRawData)?.let { jsonArray ->
                    for (i in 0 until jsonArray.length()) {
                        val jsonObj = jsonArray.optJSONObject(i) ?: continue

                        // The value under rawCidRawDataKey picks the output field, and the first
                        // matching branch wins when config values coincide.
                        when (jsonObj.optString(rawCidRawDataKey)) {
                            // getString throws when the field is missing, which ends the whole
                            // parse in the catch below.
                            assetData.key -> JSONResult?.put(assetData.key, jsonObj.getString(rawCidRawDataValue))
                            assetData.reg -> JSONResult?.put("description", jsonObj.getString(rawCidRawDataValue))
                            mediaType -> {
                                val media = jsonObj.optJSONObject(rawCidRawDataValue)
                                // org.json removes the key when put receives null, so a missing
                                // image leaves no entry.
                                JSONResult?.put("image", media?.optJSONObject(mediaTypeKey)?.optString(key))
                            }

                            else -> { /* no-op */ }
                        }
                    }
                }
            }

            val landingPage = currentAd?.optJSONObject(reg)?.optString(key)
            // A null landing page likewise leaves the key absent.
            JSONResult?.put("landing_page", landingPage)
        } catch (exception: Exception) {
            SdkLogger.logException(exception)
        }
    }

    override fun setAdRef(adView: WeakReference<Any>) {
        // The class check comes first, so the InterstitialAd cast below only runs when that SDK is
        // present.
        if (JSONResult != null || AppUtils.classExists("com.zandex.mobile.ads.interstitial.InterstitialAd").not()) {
            return
        }

        // Returns when the reference is cleared or holds another type.
        val interstitialAd = adView.get() as? InterstitialAd ?: return
        val dConfig = config?.additionalData ?: run {
            return
        }
        val dataValue = ObjectSearcher.findFirstCached(AdKey.YANDEX_INTERSTITIAL_DATA, interstitialAd, dConfig.key, dConfig.md)?.value
        if (dataValue != null) {
            parseAdJson(dataValue, dConfig)
        }
    }

    override fun getAdType(): AdType {
        return AdType.NORMAL
    }

    override fun getPlacementId(): String {
        return adId
    }

    override fun getAdConfig(): AdFormatClass {
        return AdFormatClass.INTERSTITIAL_AD_JSON
    }

    /**
     * Clearing the result lets a later setAdRef parse again; adId is kept.
     */
    override fun release() {
        JSONResult = null
    }

    override fun getData(): JSONObject? {
        return JSONResult
    }
}
