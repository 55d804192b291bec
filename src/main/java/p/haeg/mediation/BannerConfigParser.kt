/*
 * Reads the banner section of an ad-network configuration JSON into three typed settings objects:
 * a data-lookup config, a creative-id config and a WebView config. Construction selects the
 * section and parses all three at once, so every lateinit field is set before any caller can read
 * it. A missing section, or a missing key inside it, yields a default-constructed settings object
 * instead of null.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

class BannerConfigParser(obj: JSONObject?) : PlayerConfigParser(obj, "banner") {

    lateinit var dataConfig: RefJsonConfigAdNetworksDetails
    lateinit var creativeIdConfig: RefJsonConfigAdNetworksDetails
    lateinit var webView: RefGenericConfigAdNetworksDetails

    /**
     * Starts as an empty object, so parsing falls back to defaults when the input is null or lacks
     * the section; optJSONObject can also set it to null when the entry is not an object.
     */
    private var bannerJson: JSONObject? = JSONObject()
    /**
     * Declared above the init block so it is already built when parseAll runs during construction.
     */
    private val gson: Gson = GsonBuilder()
        .create()

    init {
        if (obj?.has(adFormat) == true) {
            bannerJson = obj.optJSONObject(adFormat)
        }
        parseAll()
    }

    fun parseCreativeId() {
        creativeIdConfig =
            bannerJson?.optJSONObject("crid")?.toString()
                ?.let { gson.fromJson(it, RefJsonConfigAdNetworksDetails::class.java) }
                ?: RefJsonConfigAdNetworksDetails()
    }

    fun parseData() {
        dataConfig = bannerJson
            ?.optJSONObject("data")?.toString()
            ?.let {
                gson.fromJson(
                    it,
                    RefJsonConfigAdNetworksDetails::class.java
                )
            }
            ?: RefJsonConfigAdNetworksDetails()
    }

    private fun parseAll() {
        parseData()
        parseCreativeId()
        parseWebView()
    }

    private fun parseWebView() {
        webView =
            bannerJson?.optJSONObject("wv")?.toString()
                ?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
                ?: RefGenericConfigAdNetworksDetails()
    }
}
