/*
 * Fills four typed settings objects from the ad format's section of a JSON configuration with
 * Gson, reading its "wv", "obj", "cid" and "dpc" sub-objects. Construction selects the section
 * into configJson and runs each parse step. A step replaces its property only when its key is
 * present, so missing keys keep the default empty objects.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

internal open class AdConfigParser(
    jsonObject: JSONObject?,
    adFormat: String
) : PlayerConfigParser(jsonObject, adFormat) {

    private val gson: Gson = GsonBuilder().create()

    /**
     * Stays empty when the input has no section for the format, so every parse step then finds
     * nothing.
     */
    private var configJson: JSONObject = JSONObject()

    var wvConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
        private set
    var jsonConfig: RefJsonConfigAdNetworksDetails = RefJsonConfigAdNetworksDetails()
        private set
    var objConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
        private set
    var dynamicPollerConfig: RefDynamicPollerConfigAdNetworksDetails =
        RefDynamicPollerConfigAdNetworksDetails()
        private set

    fun parseWvConfig() {
        configJson.optJSONObject("wv")?.let {
            wvConfig = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        }
    }

    fun parseObjConfig() {
        configJson.optJSONObject("obj")?.let {
            objConfig = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        }
    }

    fun parseCidConfig() {
        configJson.optJSONObject("cid")?.let {
            jsonConfig = gson.fromJson(
                it.toString(),
                RefJsonConfigAdNetworksDetails::class.java
            )
        }
    }

    fun parseDpcConfig() {
        configJson.optJSONObject("dpc")?.let {
            dynamicPollerConfig = gson.fromJson(
                it.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        }
    }

    fun parseAllConfigs() {
        parseWvConfig()
        parseCidConfig()
        parseObjConfig()
        parseDpcConfig()
    }

    /**
     * Must stay below the fields, because Kotlin runs initialisers and init blocks in declaration
     * order, and gson would still be unset if this block sat above them. With a section, every
     * config is parsed twice from the same JSON; without one, the final call keeps the defaults.
     */
    init {
        jsonObject?.optJSONObject(adFormat)?.let {
            configJson = it
            parseAllConfigs()
        }

        parseAllConfigs()
    }
}
