/*
 * Parses one ad format's section of a network configuration into three Gson-built detail objects,
 * read from the keys "obj", "wv" and "data". The constructor first selects the format's sub-object
 * from the root JSON. It then calls parseConfigs, which fills objConfig, webViewMetaData and
 * dataConfig. Each parser falls back to an empty default object when its key is missing or not a
 * JSON object.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class BidMachineFormatConfig(obj: JSONObject?, adFormat: String) : PlayerConfigParser(obj, adFormat) {

    lateinit var objConfig: RefGenericConfigAdNetworksDetails
    lateinit var webViewMetaData: RefGenericConfigAdNetworksDetails
    lateinit var dataConfig: RefStringConfigAdNetworksDetails
    /**
     * gson and configJson are declared above init, so both are set before parseConfigs uses them.
     */
    val gson: Gson = GsonBuilder().create()
    var configJson: JSONObject? = JSONObject()
        private set

    init {
        // If the format key is absent, configJson stays an empty object. If the key holds a
        // non-object, optJSONObject gives null, Gson then parses a null string to null, and every
        // parser uses its default.
        if (obj != null && obj.has(adFormat)) {
            configJson = obj.optJSONObject(adFormat)
        }
        // parseConfigs is open and called from init, so a subclass override runs before that
        // subclass's own properties are initialized.
        parseConfigs()
    }

    private fun parseDataConfig() {
        dataConfig =
            gson.fromJson(
                configJson?.optJSONObject("data")?.toString(),
                RefStringConfigAdNetworksDetails::class.java
            ) ?: RefStringConfigAdNetworksDetails()
    }

    private fun parseObjConfig() {
        objConfig =
            gson.fromJson(
                configJson?.optJSONObject("obj")?.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            ) ?: RefGenericConfigAdNetworksDetails()
    }

    open fun parseConfigs() {
        parseObjConfig()
        parseWvConfig()
        parseDataConfig()
    }

    private fun parseWvConfig() {
        webViewMetaData =
            gson.fromJson(
                configJson?.optJSONObject("wv")?.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            ) ?: RefGenericConfigAdNetworksDetails()
    }
}
