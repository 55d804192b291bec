package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Vungle's banner section: the search depth of the banner's WebView ("wv") and of its ad ("obj").
 */
class BannerLoader(obj: JSONObject?) : BaseAdConfig(obj, "banner") {
    fun getConfig(): RefGenericConfigAdNetworksDetails = wvConfig
}
