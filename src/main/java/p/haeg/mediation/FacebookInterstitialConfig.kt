/*
 * Reads the "interstitial" section of a network config and fills two details objects from its
 * "max_adview" and "wv" entries, each parsed with Gson; a missing section or entry leaves the
 * empty defaults in place.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

class FacebookInterstitialConfig(jsonObj: JSONObject?) : PlayerConfigParser(jsonObj, "interstitial") {
    var wvDetails: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
    var maxAdViewDetails: RefGenericConfigAdNetworksDetails =
        RefGenericConfigAdNetworksDetails()

    /**
     * Property initializers run before this block in declaration order, so the defaults exist when
     * a parse falls back to them; an absent entry passes an empty string, which Gson turns into
     * null.
     */
    init {
        jsonObj?.optJSONObject("interstitial")?.let { adConfig ->
            loadMaxAdView(adConfig)
            loadWv(adConfig)
        }
    }

    private fun loadMaxAdView(adConfig: JSONObject) {
        maxAdViewDetails =
            GsonBuilder().create().fromJson(
                adConfig.optJSONObject("max_adview")?.toString() ?: "",
                RefGenericConfigAdNetworksDetails::class.java
            ) ?: maxAdViewDetails
    }

    private fun loadWv(adConfig: JSONObject) {
        wvDetails =
            GsonBuilder().create().fromJson(
                adConfig.optJSONObject("wv")?.toString() ?: "",
                RefGenericConfigAdNetworksDetails::class.java
            ) ?: wvDetails
    }
}
