/*
 * Once the base class has parsed the config, Gson reads the "urls" object of the "interstitial"
 * section into RefGenericConfigAdNetworksDetails. An empty instance is stored when the section or
 * object is missing.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

internal class InterstitialUrlConfig(obj: JSONObject) : AdditionalConfigBase(obj, "interstitial") {
    lateinit var urls: RefGenericConfigAdNetworksDetails

    override fun onConfigParsed() {
        super.onConfigParsed()

        parseUrls()
    }

    private fun parseUrls() {
        val interstitial = getSectionJson()
        // optJSONObject gives null for a missing or non-object key, which leads to the empty
        // default below.
        val urlsJson = interstitial?.optJSONObject("urls")
        val parsedUrls = if (interstitial != null && urlsJson != null) {
            getGson().fromJson(
                urlsJson.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } else {
            null
        }

        urls = parsedUrls ?: RefGenericConfigAdNetworksDetails()
    }
}
