/*
 * Parses native-format config. The base parse fills the shared sections, and this class then adds
 * the "j_data" JSON section and exposes the base's landing page config under its own field.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails

import org.json.JSONObject

class NativeConfig(obj: JSONObject) : AdConfigBase(obj, "native") {

    /**
     * Assigned in parseAll after super.parseAll has run, so it holds the base's landing page
     * config; reading it before parseAll throws.
     */
    lateinit var landingPage: RefStringConfigAdNetworksDetails

    lateinit var jsonData: RefJsonConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        parseJsonData()
        // The base parses "l_page" into landingPageConfig.
        landingPage = landingPageConfig
    }

    fun parseJsonData() {
        // A missing "j_data" key or a null json gives a default-constructed object.
        jsonData = this.json?.optJSONObject("j_data")?.let { jsonObject ->
            gson.fromJson(jsonObject.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } ?: run {
            RefJsonConfigAdNetworksDetails()
        }
    }
}
