/*
 * Adds a "urls" section to the rewarded mediator config: after the parent parse, loadUrls uses
 * Gson to parse that JSON object, or stores default details when the config or the key is missing.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class RewardedUrlsConfig(obj: JSONObject) : MediatorObjectConfigBase(obj, "rewarded") {
    lateinit var urls: RefGenericConfigAdNetworksDetails

    override fun parseConfig() {
        super.parseConfig()
        loadUrls()
    }

    fun loadUrls() {
        urls = getConfigJson()
            ?.optJSONObject("urls")
            ?.let { getGson().fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }
}
