package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * One format's section of a network config with the search depths of the network's ad inside a MAX
 * ad ("max_obj") and inside a Google mediation adapter ("g_obj"). A missing section or entry gives
 * an empty details object. Subclasses read their own entries in parseConfig, which runs at
 * construction.
 */
open class MediatorObjectConfigBase(obj: JSONObject?, adFormat: String) : PlayerConfigParser(obj, adFormat) {
    private val parser: Gson = GsonBuilder().create()
    private val sectionJson: JSONObject? = obj?.optJSONObject(adFormat)

    lateinit var maxObject: RefGenericConfigAdNetworksDetails
    lateinit var googleObject: RefGenericConfigAdNetworksDetails

    init {
        parseConfig()
    }

    open fun parseConfig() {
        maxObject = read("max_obj")
        googleObject = read("g_obj")
    }

    fun getConfigJson(): JSONObject? = sectionJson

    fun getGson(): Gson = parser

    private fun read(key: String): RefGenericConfigAdNetworksDetails =
        sectionJson?.optJSONObject(key)?.let { parser.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
}
