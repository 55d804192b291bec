/*
 * Once the base class has parsed the config, Gson reads the "a_data" object from the
 * "interstitial" section into a RefStringConfigAdNetworksDetails. If the section or the object is
 * missing, an empty default instance is stored instead.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class AdditionalDataConfig(obj: JSONObject) : AdditionalConfigBase(obj, "interstitial") {
    lateinit var additionalData: RefStringConfigAdNetworksDetails

    override fun onConfigParsed() {
        super.onConfigParsed()

        parseAdditionalData()
    }

    private fun parseAdditionalData() {
        val interstitial = getSectionJson()

        val additionalDataJson = interstitial?.optJSONObject("a_data")
        val parsedUrls = if (interstitial != null && additionalDataJson != null) {
            getGson().fromJson(
                additionalDataJson.toString(),
                RefStringConfigAdNetworksDetails::class.java
            )
        } else {
            null
        }

        // The empty fallback means the lateinit field is set even when the JSON lacks the object.
        additionalData = parsedUrls ?: RefStringConfigAdNetworksDetails()
    }
}
