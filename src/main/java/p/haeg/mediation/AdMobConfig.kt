/*
 * Adds two detail objects, read from the "obj" and "m_obj" keys of configJson, to the format
 * config loading from InMobiFormatConfig. loadConfig runs the superclass load first, then both
 * parse steps.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

internal open class AdMobConfig(adMobObj: JSONObject?, format: String) :
    InMobiFormatConfig(adMobObj, format) {

    var objDetails: RefGenericConfigAdNetworksDetails? = null
        private set

    var mDetails: RefGenericConfigAdNetworksDetails? = null
        private set

    override fun loadConfig() {
        super.loadConfig()
        parseObj()
        parseMObj()
    }

    /**
     * When "m_obj" is missing, Gson gets a null string and returns null, so a default details
     * object is stored. After this call mDetails is never null.
     */
    fun parseMObj() {
        mDetails =
            gson.fromJson(
                configJson.optJSONObject("m_obj")?.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            ) ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * This works like parseMObj: a missing "obj" key gives a default object, not null.
     */
    fun parseObj() {
        objDetails =
            gson.fromJson(
                configJson.optJSONObject("obj")?.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            ) ?: RefGenericConfigAdNetworksDetails()
    }
}
