package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * InMobi's native config: the base tag and WebView sections, and where the native ad sits inside
 * the mediator's loaded object ("obj").
 */
internal class InMobiConfig(inMobiObj: JSONObject?) : InMobiFormatConfig(inMobiObj, "native") {

    var nativeAdDetails: RefGenericConfigAdNetworksDetails? = null
        private set

    override fun loadConfig() {
        super.loadConfig()
        nativeAdDetails =
            gson.fromJson(
                configJson.optJSONObject("obj")?.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            ) ?: RefGenericConfigAdNetworksDetails()
    }
}
