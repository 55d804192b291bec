package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * One format's section of a network config with the details the Yandex and Pangle adapters read:
 * the ad object ("obj") and WebView ("wv") search depths, the landing-link ("l_data") and asset
 * ("as_data") paths, and the in-app and out-of-app creative paths ("in_app", "out_app"). A missing
 * section or entry gives an empty details object. Subclasses read their own entries in
 * onConfigParsed, which runs at construction.
 */
open class AdditionalConfigBase(obj: JSONObject?, adFormat: String) : PlayerConfigParser(obj, adFormat) {
    private val parser: Gson = GsonBuilder().create()
    private val sectionJson: JSONObject? = obj?.optJSONObject(adFormat)

    lateinit var configDetails: RefGenericConfigAdNetworksDetails
    lateinit var details: RefGenericConfigAdNetworksDetails
    lateinit var linkData: RefStringConfigAdNetworksDetails
    lateinit var assetData: RefStringConfigAdNetworksDetails
    lateinit var inAppDetails: RefStringConfigAdNetworksDetails
    lateinit var outAppDetails: RefStringConfigAdNetworksDetails

    init {
        onConfigParsed()
    }

    open fun onConfigParsed() {
        configDetails = read("obj", RefGenericConfigAdNetworksDetails::class.java) ?: RefGenericConfigAdNetworksDetails()
        details = read("wv", RefGenericConfigAdNetworksDetails::class.java) ?: RefGenericConfigAdNetworksDetails()
        linkData = read("l_data", RefStringConfigAdNetworksDetails::class.java) ?: RefStringConfigAdNetworksDetails()
        assetData = read("as_data", RefStringConfigAdNetworksDetails::class.java) ?: RefStringConfigAdNetworksDetails()
        inAppDetails = read("in_app", RefStringConfigAdNetworksDetails::class.java) ?: RefStringConfigAdNetworksDetails()
        outAppDetails = read("out_app", RefStringConfigAdNetworksDetails::class.java) ?: RefStringConfigAdNetworksDetails()
    }

    fun getSectionJson(): JSONObject? = sectionJson

    fun getGson(): Gson = parser

    private fun <T> read(key: String, type: Class<T>): T? =
        sectionJson?.optJSONObject(key)?.let { parser.fromJson(it.toString(), type) }
}
