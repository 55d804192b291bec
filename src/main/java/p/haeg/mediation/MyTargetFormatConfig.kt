/*
 * Reads the myTarget settings for one ad format. configJson is the object under the format key,
 * and loadConfig, run from init, uses Gson to turn its "obj" and "data" sections into details
 * objects. When the JSON, the format key or a section is missing, an empty details object is used,
 * so both lateinit fields are set by the end of construction.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class MyTargetFormatConfig(obj: JSONObject?, adFormat: String) : PlayerConfigParser(obj, adFormat) {

    lateinit var objDetails: RefGenericConfigAdNetworksDetails
        private set
    lateinit var dataDetails: RefStringConfigAdNetworksDetails
        private set

    /**
     * gson and configJson are declared above the init block, so they are set before loadConfig
     * runs in init.
     */
    val gson = GsonBuilder().create()
    /**
     * takeIf keeps a missing format key as null, and optJSONObject also gives null when the value
     * is not an object.
     */
    var configJson: JSONObject? = obj?.takeIf { it.has(adFormat) }?.optJSONObject(adFormat)
        private set

    init {
        loadConfig()
    }


    open fun loadConfig() {
        parseObjDetails()
        parseDataDetails()
    }

    private fun parseDataDetails() {
        dataDetails = configJson?.optJSONObject("data")?.let {
            gson.fromJson(
                it.toString(),
                RefStringConfigAdNetworksDetails::class.java
            )
        }
            ?: RefStringConfigAdNetworksDetails()
    }

    private fun parseObjDetails() {
        objDetails = configJson?.optJSONObject("obj")?.let {
            gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        }
            ?: RefGenericConfigAdNetworksDetails()
    }
}
