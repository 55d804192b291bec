/*
 * Parses the config JSON section named by the ad format into three typed configs with Gson: "obj"
 * and "wv" become generic details, and "wv_dpc" becomes dynamic poller details. A missing section
 * yields a default instance, so the lateinit fields are always set once init finishes. Reassigning
 * json and calling loadAllConfigs() reloads them.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

abstract class BaseAdConfig(obj: JSONObject?, adFormat: String) :
    PlayerConfigParser(obj, adFormat) {

    /**
     * Falls back to an empty object when obj is null or lacks the format key, so every loader gets
     * defaults.
     */
    var json = obj?.optJSONObject(adFormat) ?: JSONObject()

    private val gson = GsonBuilder().create()

    lateinit var objConfig: RefGenericConfigAdNetworksDetails

    lateinit var wvConfig: RefGenericConfigAdNetworksDetails

    lateinit var dynamicWvConfig: RefDynamicPollerConfigAdNetworksDetails

    /**
     * Runs after the json and gson initializers only because it is declared below them; moved
     * above them, the loaders would see null.
     */
    init {
        loadAllConfigs()
    }

    fun loadAllConfigs() {
        loadWvConfig()
        loadObjConfig()
        loadDynamicWvConfig()
    }

    fun loadObjConfig() {
        objConfig = json.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun loadWvConfig() {
        wvConfig = json.optJSONObject("wv")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun loadDynamicWvConfig() {
        dynamicWvConfig = json.optJSONObject("wv_dpc")?.let {
            gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        } ?: RefDynamicPollerConfigAdNetworksDetails()
    }

}
