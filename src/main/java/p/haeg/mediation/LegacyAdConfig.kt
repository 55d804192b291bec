/*
 * Reads the ad-format section of a config JSON into object and data configs with Gson, using a
 * default instance for any missing section.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class LegacyAdConfig(obj: JSONObject?, adFormat: String) :
    PlayerConfigParser(obj, adFormat) {

    var json: JSONObject? = JSONObject()

    private val gson: Gson = GsonBuilder().create()

    init {

        // Replaces the empty default only when the key exists; a non-object value under it gives
        // null, and both configs then fall back to defaults.
        if (obj?.has(adFormat) == true) {
            json = obj.optJSONObject(adFormat)
        }

        loadAllConfigs()

    }

    /**
     * These are assigned from init through the loaders even though they are declared below it;
     * lateinit has no initializer, so nothing resets them afterwards.
     */
    lateinit var objConfig: RefGenericConfigAdNetworksDetails
    lateinit var dataConfig: RefStringConfigAdNetworksDetails

    fun loadAllConfigs() {
        loadObjConfig()
        loadDataConfig()
    }


    private fun loadObjConfig() {
        objConfig  = json?.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }


    private fun loadDataConfig() {
        dataConfig = json?.optJSONObject("data")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }


}
