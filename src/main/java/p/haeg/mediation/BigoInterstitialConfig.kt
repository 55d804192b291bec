package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Bigo's interstitial section: the search depth of the Bigo ad inside the mediator's ad ("obj"), of its WebView
 * ("wv") and of its data ("data").
 */
class BigoInterstitialConfig(obj: JSONObject?) : BigoFormatConfig(obj, "interstitial") {
    val interstitialDetails: RefGenericConfigAdNetworksDetails
        get() = objDetails
}
