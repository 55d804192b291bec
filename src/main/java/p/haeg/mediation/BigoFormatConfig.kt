/*
 * Parses one ad format's section of the configuration into Gson-built detail objects for "obj",
 * "wv" and "data". The constructor selects the format's sub-object and then calls parseAllDetails.
 * Each parser turns a missing or non-object key into an empty default. So after the base
 * parseAllDetails, every lateinit field holds a value.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class BigoFormatConfig(obj: JSONObject?, adFormat: String) : PlayerConfigParser(obj, adFormat) {

    /**
     * Declared above init, so it exists before parseAllDetails uses it.
     */
    val gson: Gson = GsonBuilder().create()

    lateinit var objDetails: RefGenericConfigAdNetworksDetails
        private set

    lateinit var wvDetails: RefGenericConfigAdNetworksDetails
        private set

    lateinit var dataDetails: RefStringConfigAdNetworksDetails
        private set

    // Null when the ad format entry exists but is not a JSON object
    var json: JSONObject? = JSONObject()
        private set

    /**
     * Without the format key, json stays an empty object and every details field gets its default.
     */
    init {
        if (obj != null && obj.has(adFormat)) {
            json = obj.optJSONObject(adFormat)
        }
        parseAllDetails()
    }

    /**
     * Public, so a single parser can be re-run. It always reads the json chosen at construction,
     * since json has a private setter.
     */
    fun parseDataDetails() {
        dataDetails = json?.optJSONObject("data")
            ?.let { dataJson -> gson.fromJson(dataJson.toString(), RefStringConfigAdNetworksDetails::class.java) }
            ?: RefStringConfigAdNetworksDetails()
    }

    fun parseObjDetails() {
        objDetails = json?.optJSONObject("obj")
            ?.let { objJson -> gson.fromJson(objJson.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * Open and called from init, so an override runs before the subclass's own properties are
     * initialized. An override that skips a parser leaves that lateinit field unset.
     */
    open fun parseAllDetails() {
        parseObjDetails()
        parseWvDetails()
        parseDataDetails()
    }

    fun parseWvDetails() {
        wvDetails = json?.optJSONObject("wv")
            ?.let { wvJson -> gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }
}
